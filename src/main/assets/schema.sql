-- The engine's database. Each level is a maze as text, one line a row: '#' a wall, '.' open,
-- 'S' the actor's start and 'G' the goal. status is 1 once the level is complete.
CREATE TABLE level (package INTEGER, level INTEGER, maze TEXT, status INTEGER DEFAULT 0,
    score INTEGER DEFAULT 0, PRIMARY KEY (package, level));
CREATE TABLE user (id INTEGER PRIMARY KEY, uid TEXT, name TEXT, email TEXT);
CREATE TABLE install (device TEXT, screen TEXT, version TEXT, build_date TEXT);

INSERT INTO level (package, level, maze) VALUES (1, 1, '#######
#S#..G#
#.#.###
#.....#
#######');
INSERT INTO level (package, level, maze) VALUES (1, 2, '#######
#S....#
#####.#
#G....#
#######');
INSERT INTO level (package, level, maze) VALUES (1, 3, '#######
#S....#
#.###.#
#.#G..#
#######');
INSERT INTO level (package, level, maze) VALUES (2, 1, '#########
#S..#...#
#.#.#.#.#
#.#...#G#
#########');
INSERT INTO level (package, level, maze) VALUES (2, 2, '#########
#S#.....#
#.#.###.#
#...#G..#
#########');
INSERT INTO level (package, level, maze) VALUES (2, 3, '#########
#S......#
#######.#
#G......#
#########');
INSERT INTO level (package, level, maze) VALUES (3, 1, '#########
#S#...#G#
#.#.#.#.#
#...#...#
#########');
INSERT INTO level (package, level, maze) VALUES (3, 2, '###########
#S#.....#G#
#.#.###.#.#
#...#...#.#
#####.###.#
#.........#
###########');
INSERT INTO level (package, level, maze) VALUES (3, 3, '#########
#S......#
#.#####.#
#.#G....#
#.#######
#.......#
#########');
