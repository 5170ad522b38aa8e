-- The content database's tables and columns as the DAOs read them, in the order that select * reads them.
CREATE TABLE drug_idx (drug_id INTEGER, name TEXT, has_generic INTEGER);
CREATE TABLE drug_class_idx (class_id INTEGER, title TEXT);
CREATE TABLE drug_class_int (class_id INTEGER, drug_id INTEGER);
CREATE TABLE drug_section (section_id INTEGER, title TEXT);
CREATE TABLE drug_sub_section (sub_section_id INTEGER, section_id INTEGER, title TEXT, sorter INTEGER);
CREATE TABLE drug_mono (drug_id INTEGER, sub_section_id INTEGER, monograph TEXT);
CREATE TABLE formula_idx (formula_id INTEGER, title TEXT);
CREATE TABLE formula_section (section_id INTEGER, value TEXT, sorter INTEGER);
CREATE TABLE formula_table (formula_id INTEGER, section_id INTEGER, per_100_cal_value TEXT, per_liter_value TEXT);
CREATE TABLE product_notes (formula_id INTEGER, note_id INTEGER, value TEXT);
CREATE TABLE app_about (version TEXT, padlockdate TEXT);
CREATE TABLE app_state (key TEXT, value TEXT);
CREATE TABLE whats_new (key TEXT, value TEXT);
CREATE TABLE enterprise_users (start_date TEXT, end_date TEXT, password TEXT, is_expired INTEGER);
