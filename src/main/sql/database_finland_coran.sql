-- Quran reciters: the id is the folder of their MP3s on the media host (Utils.getQuranLink).
INSERT INTO coran VALUES (1, 'Mishary Rashid Alafasy', 'مشاري راشد العفاسي');
INSERT INTO coran VALUES (2, 'Abdul Basit Abdul Samad', 'عبد الباسط عبد الصمد');
INSERT INTO coran VALUES (3, 'Saad Al-Ghamdi', 'سعد الغامدي');
INSERT INTO coran VALUES (4, 'Maher Al-Muaiqly', 'ماهر المعيقلي');
INSERT INTO coran VALUES (5, 'Saud Al-Shuraim', 'سعود الشريم');
