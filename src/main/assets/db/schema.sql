-- The question database. One statement a line.
CREATE TABLE head_category (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE category (id INTEGER PRIMARY KEY, guid TEXT NOT NULL UNIQUE, name TEXT NOT NULL, short_name TEXT NOT NULL, string_date TEXT NOT NULL, is_actual INTEGER NOT NULL, is_theme_exist INTEGER NOT NULL, head_id INTEGER REFERENCES head_category (id));
CREATE TABLE theme (id INTEGER PRIMARY KEY, guid TEXT NOT NULL UNIQUE, category_id INTEGER NOT NULL REFERENCES category (id), num INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE question (id INTEGER PRIMARY KEY, guid TEXT NOT NULL UNIQUE, category_id INTEGER NOT NULL REFERENCES category (id), theme_id INTEGER REFERENCES theme (id), num INTEGER NOT NULL, name TEXT NOT NULL, data TEXT, is_change INTEGER NOT NULL DEFAULT 0);
CREATE TABLE answer (id INTEGER PRIMARY KEY, question_id INTEGER NOT NULL REFERENCES question (id), num INTEGER NOT NULL, name TEXT NOT NULL, is_true INTEGER NOT NULL);
CREATE TABLE favorite (guid TEXT PRIMARY KEY);
CREATE TABLE fix_content (guid TEXT PRIMARY KEY);
