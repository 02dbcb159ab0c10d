-- args: -mCount 1
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'gc current block send time', 900);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'gc current blocks served', 100);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(2, 'gc current block send time', 100);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(2, 'gc current blocks served', 50);
-- run
UPDATE GV$SYSSTAT SET VALUE = 1500 WHERE INST_ID = 1 AND NAME = 'gc current block send time';
UPDATE GV$SYSSTAT SET VALUE = 400 WHERE INST_ID = 1 AND NAME = 'gc current blocks served';
UPDATE GV$SYSSTAT SET VALUE = 200 WHERE INST_ID = 2 AND NAME = 'gc current block send time';
UPDATE GV$SYSSTAT SET VALUE = 100 WHERE INST_ID = 2 AND NAME = 'gc current blocks served';
-- run
-- expect: DB01 = 2
-- expect: DB02 = 2
-- expect: Summary = 4
