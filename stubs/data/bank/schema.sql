-- Tables of every bank (MedicalDB.db). Columns read by position through "select *" keep their
-- places: tQue/ytQue answer at 3, prompt at 5, userStatus at 12, userAnswer at 13;
-- tQueOpt/ytQueOpt optName at 2, optText at 3. tQueType.count, tCate.remark and tQueLog.queCount
-- are left out: DownloadLogic's ALTERs add them after the download.
CREATE TABLE tQueType (queTypeId INTEGER PRIMARY KEY, queTypeName TEXT);
CREATE TABLE tCate (cateId INTEGER PRIMARY KEY, cateName TEXT, faId INTEGER NOT NULL DEFAULT 0,
  ord INTEGER DEFAULT 0, proType INTEGER DEFAULT 0, H_type INTEGER DEFAULT 0);
CREATE TABLE tCateList (cateListId INTEGER PRIMARY KEY, cateId INTEGER NOT NULL, queTypeId INTEGER NOT NULL,
  publicQueText TEXT DEFAULT '', ord INTEGER DEFAULT 0);
CREATE TABLE tQue (queId INTEGER PRIMARY KEY, cateListId INTEGER NOT NULL, queText TEXT, answer TEXT,
  queExt4 TEXT, prompt TEXT, ord INTEGER DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0, queExt8 TEXT,
  queExt9 TEXT, userExt10 TEXT, userExt11 TEXT, userStatus INTEGER NOT NULL DEFAULT 0,
  userAnswer TEXT DEFAULT '', userTime TEXT, userNote TEXT DEFAULT '', userFav INTEGER NOT NULL DEFAULT 0);
CREATE TABLE tQueOpt (optId INTEGER PRIMARY KEY, queId INTEGER NOT NULL, optName TEXT, optText TEXT);
CREATE TABLE tQueLog (lsh INTEGER PRIMARY KEY AUTOINCREMENT, queId INTEGER, type TEXT, userStatus TEXT,
  userAnswer TEXT, userTime TEXT, userNote TEXT, userFav TEXT);
-- 押题 (proType 4) and 圈题 (proType 9); H_type 1 = 正高, 2 = 副高
CREATE TABLE ytCate (cateId INTEGER PRIMARY KEY, cateName TEXT, faId INTEGER NOT NULL DEFAULT 0,
  ord INTEGER DEFAULT 0, proType INTEGER NOT NULL DEFAULT 4, H_type INTEGER NOT NULL DEFAULT 0);
CREATE TABLE ytCateList (cateListId INTEGER PRIMARY KEY, cateId INTEGER NOT NULL, queTypeId INTEGER NOT NULL,
  publicQueText TEXT DEFAULT '', ord INTEGER DEFAULT 0);
CREATE TABLE ytQue (queId INTEGER PRIMARY KEY, cateListId INTEGER NOT NULL, queText TEXT, answer TEXT,
  queExt4 TEXT, prompt TEXT, ord INTEGER DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0, queExt8 TEXT,
  queExt9 TEXT, userExt10 TEXT, userExt11 TEXT, userStatus INTEGER NOT NULL DEFAULT 0,
  userAnswer TEXT DEFAULT '', userTime TEXT, userNote TEXT DEFAULT '', userFav INTEGER NOT NULL DEFAULT 0);
CREATE TABLE ytQueOpt (optId INTEGER PRIMARY KEY, queId INTEGER NOT NULL, optName TEXT, optText TEXT);
CREATE TABLE ytQueLog (lsh INTEGER PRIMARY KEY AUTOINCREMENT, queId INTEGER, type TEXT, userStatus TEXT,
  userAnswer TEXT, userTime TEXT, userNote TEXT, userFav TEXT, queCount INTEGER DEFAULT 0);
-- videos: proType 1 = 历年病例精讲, 10 = 考点透析通关
CREATE TABLE vCate (cateId INTEGER PRIMARY KEY, cateName TEXT, faId INTEGER NOT NULL DEFAULT 0,
  ord INTEGER DEFAULT 0, proType INTEGER NOT NULL DEFAULT 1);
CREATE TABLE vCateList (cateListId INTEGER PRIMARY KEY, cateId INTEGER NOT NULL, name TEXT,
  appVideo TEXT, appVideoDemo TEXT, ord INTEGER DEFAULT 0);
CREATE TABLE sysConfig (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE ksInfo (InfoID INTEGER PRIMARY KEY, Title TEXT, Content TEXT);
CREATE TABLE kTree (treeId INTEGER PRIMARY KEY, faId INTEGER NOT NULL DEFAULT 0, name TEXT, con TEXT, descript TEXT);
CREATE TABLE kTags (tId INTEGER PRIMARY KEY, treeId INTEGER NOT NULL, tagName TEXT);
CREATE TABLE kTagsQue (tId INTEGER NOT NULL, queId INTEGER NOT NULL, queTypeId INTEGER NOT NULL);
INSERT INTO tQueType VALUES
 (1,'A1型题'),(2,'A2型题'),(3,'A3型题'),(4,'A4型题'),(6,'X型题'),(7,'B1型题'),
 (10,'填空题'),(11,'判断题'),(12,'简答题'),(14,'案例填空题'),(15,'问答题'),(16,'名词解释');
