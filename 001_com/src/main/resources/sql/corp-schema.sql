-- Corp tables used by 001_com's extension points, in their plainest form.

-- BEGIN host extension points
-- END host extension points

-- BEGIN AdminService
-- END AdminService
