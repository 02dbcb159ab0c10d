-- args: -mCount 1
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'gc cr block receive time', 1200);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'gc cr blocks received', 100);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(2, 'gc cr block receive time', 50);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(2, 'gc cr blocks received', 10);
-- run
UPDATE GV$SYSSTAT SET VALUE = 1500 WHERE INST_ID = 1 AND NAME = 'gc cr block receive time';
UPDATE GV$SYSSTAT SET VALUE = 160 WHERE INST_ID = 1 AND NAME = 'gc cr blocks received';
-- run
-- expect: DB01 = 5
-- expect: DB02 = 0
