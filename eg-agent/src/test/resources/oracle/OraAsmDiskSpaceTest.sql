-- args: -use_Asm_Instance false -oracle_home none
INSERT INTO V$ASM_DISKGROUP(GROUP_NUMBER, NAME, TOTAL_MB, FREE_MB) VALUES(1, 'DATA', 1000, 400);
-- run
UPDATE V$ASM_DISKGROUP SET FREE_MB = 300;
-- run 100
-- expect: DATA = 700 300 30 70 1
