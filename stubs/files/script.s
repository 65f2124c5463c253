-- stand-in terminal script
SELECT 1;
