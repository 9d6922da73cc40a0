/*
 * Supplies list rows for the downloadable audio entries, where each entry is a map of strings read
 * by key. getView reuses row views through a MyTag holder and picks the Arabic or English title
 * and place keys based on the language read at construction. It shows a check icon only when the
 * matching mp3 exists under AdhanMuslim on external storage. Clicking that icon opens a
 * confirmation dialog from MyOnClickListener, which deletes the file and hides the icon.
 */
package azan.prayer.time.finland.adandownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter
{
	ArrayList<Map<String, String>> listitem;
	LayoutInflater inflater;
	/**
	 * Holds the views of the row being bound; this single field is overwritten on every getView
	 * call.
	 */
	MyTag holder = null;
	private Context context;
	private String lieu;
	private String titre;
	/**
	 * Decided once in the constructor, so a language change appears only in a newly built adapter.
	 */
	private boolean isArabic = false;
	private String lang;

	private File path_file;

	public DownloadAdapter( Context context, ArrayList<Map<String, String>> listitem )
	{
		inflater = LayoutInflater.from( context );
		this.listitem = listitem;
		this.context = context;
		lang = Prefs.getPrefString( "perf_lang" );
		// Any language value containing ar selects the keys lieu and titre; every other value uses
		// lieu_en and titre_en.
		if( lang.contains( "ar" ) )
		{
			isArabic = true;
		}
		else
		{
			isArabic = false;
		}
	}

	@Override public int getCount()
	{
		return listitem.size();
	}

	@Override public Object getItem( int position )
	{
		return listitem.get( position );
	}

	@Override public View getView( int position, View gView, ViewGroup parent )
	{
		// A recycled row already carries its views in its tag, so inflation and view lookups run
		// only for new rows.
		if( gView == null )
		{
			holder = new MyTag();
			gView = inflater.inflate( R.layout.item_downloader, null );
			holder.titre = (TextView) gView.findViewById( R.id.tv_item_downloader_titre1 );
			holder.lieu = (TextView) gView.findViewById( R.id.tv_item_downloader_lieu );
			holder.trait = (TextView) gView.findViewById( R.id.tv_item_downloader_trait );
			holder.img_valide = (ImageView) gView.findViewById( R.id.img_downlaod_valide );
			gView.setTag( holder );
		}
		else
		{
			holder = (MyTag) gView.getTag();
		}
		// The cast requires each entry to be a HashMap, not just any Map.
		HashMap<String, String> item = (HashMap<String, String>) listitem.get( position );
		final String file_name = item.get( "file_name" );
		if( isArabic )
		{
			lieu = item.get( "lieu" );
			titre = item.get( "titre" );
		}
		else
		{
			lieu = item.get( "lieu_en" );
			titre = item.get( "titre_en" );
		}
		ArabicUtilities.setTextArabicViewText( gView.getContext(), holder.titre, titre );
		// An empty place clears both the place label and the dash separator.
		if( !lieu.equals( "" ) )
		{
			ArabicUtilities.setTextArabicViewText( gView.getContext(), holder.lieu, lieu );
			holder.trait.setText( "-" );
		}
		else
		{
			holder.lieu.setText( "" );
			holder.trait.setText( "" );
		}
		// mettre icon superieur si le son existe dans le telephone
		path_file = new File( Environment.getExternalStorageDirectory(), "/AdhanMuslim/" + file_name + ".mp3" );
		// Both branches set visibility, because a recycled row may still show the icon of another
		// entry.
		if( path_file.exists() )
		{
			holder.img_valide.setVisibility( View.VISIBLE );
			// Each bind attaches a new listener holding this row's file and icon, replacing any
			// listener left from an earlier entry.
			holder.img_valide.setOnClickListener( new MyOnClickListener( context, path_file, holder.img_valide ) );
		}
		else
		{
			holder.img_valide.setVisibility( View.GONE );
		}
		return gView;
	}

	@Override public long getItemId( int position )
	{
		return position;
	}

	private class MyOnClickListener implements View.OnClickListener
	{
		private Context _context;
		private AlertDialog.Builder builder;
		File pathfile;
		ImageView img_valide;

		public MyOnClickListener( Context context, File path_file, ImageView img_valide )
		{
			_context = context;
			pathfile = path_file;
			this.img_valide = img_valide;
		}

		@Override public void onClick( View v )
		{
			builder = new AlertDialog.Builder( context );
			builder.setMessage( ArabicUtilities.reshapeSentence( _context.getResources().getString( R.string.ask_delete_file ) ) ).setPositiveButton( ArabicUtilities.reshapeSentence( _context.getResources().getString( R.string.ok ) ), new DialogInterface.OnClickListener()
			{
				@Override public void onClick( DialogInterface dialog, int id )
				{
					// The icon is hidden only when delete reports success; on failure the dialog
					// just closes.
					if( pathfile.delete() )
						img_valide.setVisibility( View.GONE );
				}
			} ).setNegativeButton( ArabicUtilities.reshapeSentence( _context.getResources().getString( R.string.cancel ) ), new DialogInterface.OnClickListener()
			{
				@Override public void onClick( DialogInterface dialog, int id )
				{
				}
			} );
			builder.create().show();
		}
	}

	/**
	 * Cached views of one row, stored as the row view's tag.
	 */
	private class MyTag
	{
		TextView titre;
		TextView lieu;
		TextView trait;
		ImageView img_valide;
	}
}
