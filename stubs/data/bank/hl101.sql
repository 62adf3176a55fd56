-- Bank hl101: 护理学（中级）. Plain-text ("new DB") rows; sysTypeGoods 'A' gives exam types 1,7,3,4.
INSERT INTO sysConfig VALUES ('sysTypeGoods','A'),('sysKeMu','101');
INSERT INTO ksInfo VALUES (1,'考试时间','护理学（中级）考试每年5月举行，分基础知识、相关专业知识、专业知识、专业实践能力四科。'),
 (2,'报名条件','取得护士执业资格后从事护理工作满规定年限。');
-- chapters: 1 -> 11, 12, 13; chapter 11 has more than the 5 questions of the free trial
INSERT INTO tCate (cateId,cateName,faId,ord) VALUES
 (1,'基础知识',0,1),(11,'第一章 单选与多选',1,1),(12,'第二章 共用题干',1,2),(13,'第三章 主观题',1,3);
INSERT INTO tCateList VALUES
 (101,11,1,'',1),(102,11,6,'',2),(103,11,11,'',3),(112,11,2,'',4),(113,11,1,'',5),
 (104,12,3,'患者，男，45岁，突发胸痛2小时，含服硝酸甘油不缓解。',1),
 (105,12,4,'患者，女，30岁，发热3天，体温39℃。',2),
 (106,12,7,'A.心 B.肝 C.脾 D.肺 E.肾',3),
 (107,13,10,'',1),(108,13,12,'',2),(109,13,14,'某病例资料：[demo.png]',3),(110,13,15,'',4),(111,13,16,'',5);
-- queId, cateListId, queText, answer, ext4, prompt, ord, IsDel, ext8, ext9, u10, u11, userStatus, userAnswer, userTime, userNote, userFav
INSERT INTO tQue VALUES
 (1001,101,'人体最大的器官是','A',NULL,'皮肤是人体最大的器官。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1002,101,'正常成人安静时心率范围是','B',NULL,'60-100次/分。',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1003,101,'下列属于抗生素的是','C',NULL,'青霉素是抗生素。',3,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1017,101,'已删除的题目','A',NULL,'',9,1,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1004,102,'下列属于消化器官的是','A C',NULL,'胃和肝属于消化系统。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1005,103,'正常人血液呈酸性。','B',NULL,'血液呈弱碱性，pH 7.35-7.45。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1018,112,'患者，男，60岁，咳嗽咳痰20年，近日气促加重，护理时应采取的体位是','D',NULL,'半卧位利于呼吸。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1019,112,'患者，女，25岁，外伤后出血约1500ml，首要的护理措施是','A',NULL,'先止血并建立静脉通路。',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1020,113,'成人心肺复苏时胸外按压的频率是','C',NULL,'100-120次/分。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1021,113,'测量腋温的时间是','B',NULL,'腋温测量10分钟。',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1006,104,'最可能的诊断是','A',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1007,104,'首选的检查是','B',NULL,'',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1008,105,'可能的病因有','A B',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1009,105,'应做的检查有','B D',NULL,'',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1010,106,'主管血液循环的器官','A',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1011,106,'主管呼吸的器官','D',NULL,'',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1012,107,'正常体温为___℃，脉搏___次/分。','36-37‖60-100',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1013,108,'简述休克的定义。','休克是有效循环血量锐减引起的综合征。',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1014,109,'该病例首要的护理问题是___。','疼痛',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1015,110,'试述心肺复苏的步骤。','胸外按压、开放气道、人工呼吸（C-A-B）。',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (1016,111,'名词解释：发绀','皮肤黏膜呈青紫色。',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0);
INSERT INTO tQueOpt (queId,optName,optText) VALUES
 (1001,'A','皮肤'),(1001,'B','肝脏'),(1001,'C','肺'),(1001,'D','心脏'),(1001,'E','肾'),
 (1002,'A','40-60次/分'),(1002,'B','60-100次/分'),(1002,'C','100-120次/分'),(1002,'D','120-140次/分'),
 (1003,'A','阿司匹林'),(1003,'B','胰岛素'),(1003,'C','青霉素[demo.png]'),(1003,'D','维生素C'),
 (1017,'A','甲'),(1017,'B','乙'),
 (1004,'A','胃'),(1004,'B','肺'),(1004,'C','肝'),(1004,'D','肾'),
 (1005,'A','正确'),(1005,'B','错误'),
 (1018,'A','平卧位'),(1018,'B','俯卧位'),(1018,'C','头低足高位'),(1018,'D','半卧位'),
 (1019,'A','止血并建立静脉通路'),(1019,'B','心理护理'),(1019,'C','健康教育'),(1019,'D','记录出入量'),
 (1020,'A','60-80次/分'),(1020,'B','80-100次/分'),(1020,'C','100-120次/分'),(1020,'D','120-140次/分'),
 (1021,'A','3分钟'),(1021,'B','10分钟'),(1021,'C','15分钟'),(1021,'D','30分钟'),
 (1006,'A','心绞痛'),(1006,'B','胃炎'),(1006,'C','气胸'),
 (1007,'A','胸片'),(1007,'B','心电图'),(1007,'C','胃镜'),
 (1008,'A','病毒感染'),(1008,'B','细菌感染'),(1008,'C','外伤'),(1008,'D','过敏'),
 (1009,'A','胃镜'),(1009,'B','血常规'),(1009,'C','骨穿'),(1009,'D','血培养'),
 (1010,'A','心'),(1010,'B','肝'),(1010,'C','脾'),(1010,'D','肺'),(1010,'E','肾'),
 (1011,'A','心'),(1011,'B','肝'),(1011,'C','脾'),(1011,'D','肺'),(1011,'E','肾');
-- 考点通: 1 -> 2; tag 1 links question 1002 and the A3 group 104 (queTypeId 3 rows carry a cateListId)
INSERT INTO kTree VALUES (1,0,'循环系统','<p>循环系统概述</p>','循环系统'),(2,1,'心脏','<p>心脏<b>考点</b>：心率、心律。</p>','心脏');
INSERT INTO kTags VALUES (1,2,'心率与心律');
INSERT INTO kTagsQue VALUES (1,1002,1),(1,104,3);
-- 押题 (proType 4) and 圈题 (proType 9); the 圈题 question has no answer, so it is uploaded to quanTiLog
INSERT INTO ytCate VALUES (1,'押题卷一',0,1,4,0),(2,'圈题卷一',0,2,9,0);
INSERT INTO ytCateList VALUES (201,1,1,'',1),(203,1,6,'',2),(202,2,1,'',1);
INSERT INTO ytQue VALUES
 (2001,201,'押题：人体最大的器官是','A',NULL,'皮肤。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (2003,203,'押题：属于消化器官的是','A C',NULL,'胃和肝。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (2002,202,'圈题：请选择你认为的考试重点','',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0);
INSERT INTO ytQueOpt (queId,optName,optText) VALUES
 (2001,'A','皮肤'),(2001,'B','肝脏'),(2003,'A','胃'),(2003,'B','肺'),(2003,'C','肝'),
 (2002,'A','休克的护理'),(2002,'B','心肺复苏');
-- videos as shipped with the bank (videos.json on the stand-in holds a newer version)
INSERT INTO vCate VALUES (1,'历年病例精讲',0,1,1),(2,'考点透析通关',0,2,10);
INSERT INTO vCateList VALUES
 (301,1,'第1讲 休克','http://video.example/vid001/play','http://video.example/demo001/play',1),
 (302,2,'透析第1讲 心肺复苏','http://video.example/vid101/play','',1);
