-- The stand-in database server's tables for the default table prefix who_siggraph: the program
-- writes and reads the hierarchy; the two views derive from it what the profile query reads.
-- _flat: every member of every group, members of nested groups included.
-- _unions: every ordered pair of groups, with shared members squared over the product of the
-- two group sizes, as GroupList.calculateProfiles computes it for file data.
CREATE TABLE IF NOT EXISTS who_siggraph_hierarchy (groupname VARCHAR(255) NOT NULL, username VARCHAR(255) NOT NULL);

CREATE OR REPLACE VIEW who_siggraph_flat (username, groupname) AS
WITH RECURSIVE reach (groupname, username) AS (
  SELECT groupname, username FROM who_siggraph_hierarchy
  UNION
  SELECT reach.groupname, h.username FROM reach JOIN who_siggraph_hierarchy h ON h.groupname = reach.username
)
SELECT DISTINCT username, groupname FROM reach
WHERE username NOT IN (SELECT groupname FROM who_siggraph_hierarchy);

CREATE OR REPLACE VIEW who_siggraph_unions (group_1, group_2, result) AS
WITH sizes (groupname, size) AS (SELECT groupname, COUNT(*) FROM who_siggraph_flat GROUP BY groupname)
SELECT a.groupname, b.groupname, CAST(COUNT(y.username) AS DOUBLE PRECISION) * COUNT(y.username) / (a.size * b.size)
FROM sizes a CROSS JOIN sizes b
LEFT JOIN who_siggraph_flat x ON x.groupname = a.groupname
LEFT JOIN who_siggraph_flat y ON y.groupname = b.groupname AND y.username = x.username
GROUP BY a.groupname, b.groupname, a.size, b.size;
