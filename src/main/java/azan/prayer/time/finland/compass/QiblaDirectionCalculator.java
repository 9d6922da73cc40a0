/*
 * Computes the compass bearing, in degrees from north, from a user's latitude and longitude to a
 * fixed target point using the spherical-triangle bearing formula. The single static method
 * converts inputs to radians, takes an arctangent, then shifts the angle by 180 degrees when the
 * quadrant calls for it.
 */
package azan.prayer.time.finland.compass;

public class QiblaDirectionCalculator {

    /**
     * Kept in radians so the trigonometry below can use them directly.
     */
    public final static double QIBLA_LATITUDE = Math.toRadians(21.422535);
    public final static double QIBLA_LONGITUDE = Math.toRadians(39.826175);

    public static double getQiblaDirectionFromNorth(double userLatitude, double userLongitude) {

        double userLatitudeRadian = Math.toRadians(userLatitude);
        double userLongitudeRadian = Math.toRadians(userLongitude);

        double qiblaDirection;

        // Math.atan only returns angles between -90 and 90 degrees, so the sign of the quotient
        // alone loses which half-plane the bearing lies in.
        double tempResult = Math.atan(((Math.sin((QIBLA_LONGITUDE - userLongitudeRadian))) /
                ((Math.cos(userLatitudeRadian) * Math.tan(QIBLA_LATITUDE)) - (Math.sin(userLatitudeRadian) * Math.cos((QIBLA_LONGITUDE - userLongitudeRadian)))))
        );

        qiblaDirection = Math.toDegrees(tempResult);

        if (userLatitudeRadian > QIBLA_LATITUDE) {
            // Longitudes more than 180 degrees west of the target wrap around and count as east.
            if (((userLongitudeRadian > QIBLA_LONGITUDE) || (userLongitudeRadian < (QIBLA_LONGITUDE + Math.toRadians(-180)))) && (qiblaDirection > 0 && qiblaDirection <= 90)) {
                qiblaDirection += 180;
            } else if ((!(userLongitudeRadian > QIBLA_LONGITUDE) && !(userLongitudeRadian < (QIBLA_LONGITUDE + Math.toRadians(-180)))
                    && (qiblaDirection > -90 && qiblaDirection < 0))) {
                qiblaDirection += 180;
            }
        }
        // A latitude exactly equal to the target's skips both correction blocks.
        if (userLatitudeRadian < QIBLA_LATITUDE) {
            if (((userLongitudeRadian > QIBLA_LONGITUDE) || (userLongitudeRadian < (QIBLA_LONGITUDE + Math.toRadians(-180))))
                    && (qiblaDirection > 0 && qiblaDirection < 90)) {
                qiblaDirection += 180;
            }

            if (!((userLongitudeRadian > QIBLA_LONGITUDE) || (userLongitudeRadian < (QIBLA_LONGITUDE + Math.toRadians(-180))))
                    && qiblaDirection > -90 && qiblaDirection <= 0) {
                qiblaDirection += 180;
            }
        }
        return qiblaDirection;
    }
}
