-- A small sample of content for the README's start (apply after schema.sql).
INSERT INTO drug_idx VALUES (1, 'Amoxicillin', 0), (2, 'Clindamycin', 0), (3, 'Gentamicin', 0),
  (4, 'Pediatric Amoxicillin Suspension', 1), (4, 'Amoxicillin trihydrate', 0);
INSERT INTO drug_class_idx VALUES (1, 'Aminoglycosides'), (2, 'Penicillins');
INSERT INTO drug_class_int VALUES (1, 3), (2, 1), (2, 4);
INSERT INTO drug_section VALUES (1, 'Title'), (2, 'Dosing'), (3, 'Monitoring');
INSERT INTO drug_sub_section VALUES (1, 1, 'Title', 1), (2, 2, 'Neonatal', 2), (3, 2, 'Pediatric', 3), (4, 3, 'Laboratory', 4);
INSERT INTO drug_mono VALUES (1, 1, 'Amoxicillin'), (1, 3, '<p>Sample dosing text.</p>'), (2, 3, '<p>Sample dosing text.</p>'),
  (3, 2, '<p>Sample dosing text.</p>'), (3, 4, '<p>Sample monitoring text.</p>'), (4, 3, '<p>Sample dosing text.</p>');
INSERT INTO formula_idx VALUES (1, 'Infant Formula Sample'), (2, 'Toddler Formula Sample');
INSERT INTO formula_section VALUES (1, 'Protein (g)', 1), (2, 'Fat (g)', 2), (3, 'Carbohydrate (g)', 3);
INSERT INTO formula_table VALUES (1, 1, '2.1', '14'), (1, 2, '5.3', '36'), (1, 3, '11', '75'),
  (2, 1, '3.0', '30'), (2, 2, '4.5', '45'), (2, 3, '12', '120');
INSERT INTO product_notes VALUES (1, 1, 'Notes'), (1, 5, 'Milk protein'), (1, 6, 'Vegetable oils'), (1, 7, 'Lactose'),
  (2, 1, 'Notes'), (2, 2, 'Ready to feed');
INSERT INTO app_about VALUES ('2026.12', '2030Dec31');
INSERT INTO whats_new VALUES ('title', 'Sample content'), ('added', 'Amoxicillin| Gentamicin');
INSERT INTO enterprise_users VALUES ('01/01/2020', '01/01/2021', 'sample-expired', 1);
