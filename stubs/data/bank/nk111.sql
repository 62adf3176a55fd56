-- Bank nk111: 内科学（正高）. sysTypeGoods 'C' is a senior-title subject: the user picks 正高/副高
-- and the exam types become 6,3,4 or 1,6,3,4.
INSERT INTO sysConfig VALUES ('sysTypeGoods','C'),('sysKeMu','111');
INSERT INTO ksInfo VALUES (1,'考试形式','内科学（正高）为人机对话考试，题型为单选、多选与案例分析。');
INSERT INTO tCate (cateId,cateName,faId,ord) VALUES (1,'内科学',0,1),(11,'第一章 心血管疾病',1,1);
INSERT INTO tCateList VALUES (101,11,1,'',1),(102,11,6,'',2),
 (103,11,3,'患者，男，68岁，反复胸闷5年，加重1小时，心电图示ST段抬高。',3),
 (104,11,4,'患者，女，55岁，高血压病史10年，头痛、视物模糊。',4);
INSERT INTO tQue VALUES
 (3001,101,'急性心肌梗死最常见的死亡原因是','B',NULL,'心律失常。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3002,101,'高血压最常见的并发症是','A',NULL,'脑血管意外。',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3003,102,'心力衰竭的诱因有','A B C',NULL,'感染、心律失常、过度劳累。',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3004,102,'属于β受体阻滞剂的是','A D',NULL,'',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3005,103,'最可能的诊断是','C',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3006,103,'首选的治疗是','A',NULL,'',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3007,104,'应立即进行的检查有','A B',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (3008,104,'宜选用的降压药有','C D',NULL,'',2,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0);
INSERT INTO tQueOpt (queId,optName,optText) VALUES
 (3001,'A','心源性休克'),(3001,'B','心律失常'),(3001,'C','心脏破裂'),(3001,'D','心力衰竭'),
 (3002,'A','脑血管意外'),(3002,'B','肾衰竭'),(3002,'C','视网膜病变'),(3002,'D','主动脉夹层'),
 (3003,'A','感染'),(3003,'B','心律失常'),(3003,'C','过度劳累'),(3003,'D','低盐饮食'),
 (3004,'A','美托洛尔'),(3004,'B','硝苯地平'),(3004,'C','卡托普利'),(3004,'D','比索洛尔'),
 (3005,'A','心绞痛'),(3005,'B','主动脉夹层'),(3005,'C','急性心肌梗死'),(3005,'D','肺栓塞'),
 (3006,'A','再灌注治疗'),(3006,'B','口服降压药'),(3006,'C','抗感染'),
 (3007,'A','眼底检查'),(3007,'B','头颅CT'),(3007,'C','胃镜'),(3007,'D','骨密度'),
 (3008,'A','大剂量利尿剂'),(3008,'B','口服避孕药'),(3008,'C','钙通道阻滞剂'),(3008,'D','ACEI');
INSERT INTO kTree VALUES (1,0,'心血管','<p>心血管疾病</p>','心血管');
-- 押题 for 正高 (H_type 1) and 副高 (H_type 2); 圈题 for 正高
INSERT INTO ytCate VALUES (1,'押题卷（正高）',0,1,4,1),(2,'押题卷（副高）',0,2,4,2),(3,'圈题卷（正高）',0,3,9,1);
INSERT INTO ytCateList VALUES (201,1,1,'',1),(202,2,1,'',1),(203,3,1,'',1);
INSERT INTO ytQue VALUES
 (4001,201,'押题：急性心肌梗死的首选治疗是','A',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (4002,202,'押题：高血压急症首选的药物是','B',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0),
 (4003,203,'圈题：请选择你认为的考试重点','',NULL,'',1,0,NULL,NULL,NULL,NULL,0,'',NULL,'',0);
INSERT INTO ytQueOpt (queId,optName,optText) VALUES
 (4001,'A','再灌注治疗'),(4001,'B','抗感染'),(4002,'A','口服利尿剂'),(4002,'B','静脉用降压药'),
 (4003,'A','心力衰竭'),(4003,'B','心律失常');
