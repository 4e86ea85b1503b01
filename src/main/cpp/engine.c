/*
 * The "engine": the game's native core behind RendererWrapper, PlatformFileUtils and
 * FullscreenActivity. It keeps the local SQLite database (made from the schema asset), runs the
 * maze game and draws it with GL ES 2 as solid rectangles. All state is shared by every caller.
 */
#include <jni.h>
#include <GLES2/gl2.h>
#include <sqlite3.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_CELLS 32
#define TOOLBAR_Y 0.8f /* the toolbar strip lies above this y; the maze fills the view below it */

static jobject assets;
static sqlite3 *db;
static char db_path[4096];

static int grid, sound = 1;
static char *settings;

static char maze[MAX_CELLS][MAX_CELLS + 1];
static int rows, cols, loaded, game_package, game_level;
static int actor_row, actor_col, head_row, head_col, goal_row, goal_col, steps, status, touching;
static int width = 1, height = 1;

static void keep_assets(JNIEnv *env, jobject asset_manager) {
  if (assets) (*env)->DeleteGlobalRef(env, assets);
  assets = (*env)->NewGlobalRef(env, asset_manager);
}

/* Reads a whole asset through the Java AssetManager; NULL when it can't. */
static char *read_asset(JNIEnv *env, const char *name) {
  if (!assets) return NULL;
  jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assets), "open",
                                       "(Ljava/lang/String;)Ljava/io/InputStream;");
  jobject in = (*env)->CallObjectMethod(env, assets, open, (*env)->NewStringUTF(env, name));
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    return NULL;
  }
  jclass stream = (*env)->GetObjectClass(env, in);
  jmethodID read = (*env)->GetMethodID(env, stream, "read", "([B)I");
  jbyteArray buffer = (*env)->NewByteArray(env, 4096);
  char *text = malloc(1);
  size_t length = 0;
  jint n;
  while ((n = (*env)->CallIntMethod(env, in, read, buffer)) > 0) {
    text = realloc(text, length + n + 1);
    (*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *) text + length);
    length += n;
  }
  (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, stream, "close", "()V"));
  text[length] = 0;
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    free(text);
    return NULL;
  }
  return text;
}

/* Prepares sql with its parameters bound, one letter of types each: 'i' an int, 'j' a jstring. */
static sqlite3_stmt *query(JNIEnv *env, const char *sql, const char *types, ...) {
  sqlite3_stmt *statement = NULL;
  va_list args;
  va_start(args, types);
  if (db && sqlite3_prepare_v2(db, sql, -1, &statement, NULL) == SQLITE_OK) {
    for (int i = 0; types[i]; i++) {
      if (types[i] == 'i') {
        sqlite3_bind_int(statement, i + 1, va_arg(args, int));
      } else {
        jstring s = va_arg(args, jstring);
        const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
        sqlite3_bind_text(statement, i + 1, utf, -1, SQLITE_TRANSIENT);
        (*env)->ReleaseStringUTFChars(env, s, utf);
      }
    }
  }
  va_end(args);
  return statement;
}

/* Runs a statement for the int in its first column, or fallback when it gives no row. */
static int query_int(sqlite3_stmt *statement, int fallback) {
  int value = statement && sqlite3_step(statement) == SQLITE_ROW ? sqlite3_column_int(statement, 0) : fallback;
  sqlite3_finalize(statement);
  return value;
}

/* Runs a statement that writes; 1 when it did. */
static int execute(sqlite3_stmt *statement) {
  int done = statement && sqlite3_step(statement) == SQLITE_DONE;
  sqlite3_finalize(statement);
  return done;
}

static jbyteArray utf8_bytes(JNIEnv *env, const char *s) {
  jsize n = s ? strlen(s) : 0;
  jbyteArray bytes = (*env)->NewByteArray(env, n);
  (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
  return bytes;
}

/* Loads the chosen level's maze and puts the actor at its start, heading nowhere. */
static int load_maze(JNIEnv *env) {
  sqlite3_stmt *statement = query(env, "SELECT maze FROM level WHERE package = ? AND level = ?", "ii",
                                  game_package, game_level);
  const char *text = statement && sqlite3_step(statement) == SQLITE_ROW
                     ? (const char *) sqlite3_column_text(statement, 0) : NULL;
  for (rows = cols = 0; text && *text && rows < MAX_CELLS; rows++) {
    int n = strcspn(text, "\n");
    if (n > MAX_CELLS) break;
    memcpy(maze[rows], text, n);
    maze[rows][n] = 0;
    for (int c = 0; c < n; c++) {
      if (text[c] == 'S') actor_row = rows, actor_col = c;
      if (text[c] == 'G') goal_row = rows, goal_col = c;
    }
    if (n > cols) cols = n;
    text += n + (text[n] == '\n');
  }
  sqlite3_finalize(statement);
  head_row = actor_row;
  head_col = actor_col;
  return rows > 0;
}

static int is_open(int row, int col) {
  return row >= 0 && row < rows && col >= 0 && col < (int) strlen(maze[row]) && maze[row][col] != '#';
}

/* Moves the actor one open cell toward where it heads, along the longer way first; wins at the goal. */
static void move_actor(JNIEnv *env) {
  if (!loaded) loaded = load_maze(env);
  if (status || (actor_row == head_row && actor_col == head_col)) return;
  int dr = (head_row > actor_row) - (head_row < actor_row), dc = (head_col > actor_col) - (head_col < actor_col);
  int vertical = abs(head_row - actor_row) > abs(head_col - actor_col);
  for (int tries = 0; tries < 2; tries++, vertical = !vertical) {
    int row = actor_row + (vertical ? dr : 0), col = actor_col + (vertical ? 0 : dc);
    if ((row != actor_row || col != actor_col) && is_open(row, col)) {
      actor_row = row;
      actor_col = col;
      steps++;
      break;
    }
  }
  if (actor_row == goal_row && actor_col == goal_col) {
    status = steps < 1000 ? 1000 - steps : 1; /* fewer steps score higher */
    execute(query(env, "UPDATE level SET status = 1, score = MAX(score, ?) WHERE package = ? AND level = ?",
                  "iii", status, game_package, game_level));
  }
}

/* The touched cell (normalized view coordinates) becomes where the actor heads. */
static void head_to(JNIEnv *env, float x, float y) {
  if (!loaded) loaded = load_maze(env);
  if (!loaded || y > TOOLBAR_Y) return;
  int col = (int) ((x + 1) / 2 * cols), row = (int) ((TOOLBAR_Y - y) / (TOOLBAR_Y + 1) * rows);
  head_row = row < rows ? row : rows - 1;
  head_col = col < cols ? col : cols - 1;
}

/* Fills a rectangle given in normalized coordinates, less inset pixels on each side. */
static void fill(float x0, float y0, float x1, float y1, int inset, unsigned rgb) {
  int left = (x0 + 1) * width / 2, bottom = (y0 + 1) * height / 2;
  int right = (x1 + 1) * width / 2, top = (y1 + 1) * height / 2;
  glScissor(left + inset, bottom + inset, right - left - 2 * inset, top - bottom - 2 * inset);
  glClearColor((rgb >> 16 & 255) / 255.f, (rgb >> 8 & 255) / 255.f, (rgb & 255) / 255.f, 1);
  glClear(GL_COLOR_BUFFER_BIT);
}

static void draw(void) {
  glEnable(GL_SCISSOR_TEST);
  fill(-1, -1, 1, 1, 0, 0x202020); /* the toolbar strip, and the grid lines between cells */
  float cell_width = 2.f / cols, cell_height = (TOOLBAR_Y + 1) / rows;
  for (int r = 0; r < rows; r++) {
    for (int c = 0; c < cols; c++) {
      unsigned rgb = r == actor_row && c == actor_col ? 0xff9800
                     : r == goal_row && c == goal_col ? 0xffeb3b : is_open(r, c) ? 0x8bc34a : 0x33691e;
      fill(-1 + c * cell_width, TOOLBAR_Y - (r + 1) * cell_height, -1 + (c + 1) * cell_width,
           TOOLBAR_Y - r * cell_height, grid, rgb);
    }
  }
  fill(-1, TOOLBAR_Y, -0.9f, 1, 2, 0x9e9e9e);                       /* settings button */
  fill(-0.8f, TOOLBAR_Y, -0.7f, 1, 2, sound ? 0x43a047 : 0xe53935); /* sound button: on, off */
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_assetMgr(JNIEnv *env, jclass c, jobject am) {
  keep_assets(env, am);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_platform_PlatformFileUtils_init_1asset_1manager(
    JNIEnv *env, jclass c, jobject am) {
  keep_assets(env, am);
}

/* Opens the database at path, first making it from the schema asset when no file is there:
 * 1 when made, 0 when it was there, -1 on failure. The four strings describe the installation. */
JNIEXPORT jint JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1ni_1createDatabaseIfNotExists(
    JNIEnv *env, jclass c, jstring path, jstring files_dir, jstring device, jstring screen, jstring version,
    jstring build_date) {
  const char *utf = (*env)->GetStringUTFChars(env, path, NULL);
  if (db && strcmp(utf, db_path) != 0) {
    sqlite3_close(db);
    db = NULL;
  }
  snprintf(db_path, sizeof db_path, "%s", utf);
  (*env)->ReleaseStringUTFChars(env, path, utf);
  int created = access(db_path, F_OK) != 0;
  for (char *p = db_path + 1; created && *p; p++) { /* the database's folders */
    if (*p == '/') {
      *p = 0;
      mkdir(db_path, 0700);
      *p = '/';
    }
  }
  int ok = db || sqlite3_open(db_path, &db) == SQLITE_OK;
  if (ok && created) {
    char *schema = read_asset(env, "schema.sql");
    ok = schema && sqlite3_exec(db, schema, NULL, NULL, NULL) == SQLITE_OK
         && execute(query(env, "INSERT INTO install VALUES (?, ?, ?, ?)", "jjjj", device, screen, version, build_date));
    free(schema);
  }
  if (!ok) {
    sqlite3_close(db);
    db = NULL;
    if (created) unlink(db_path);
    return -1;
  }
  return created;
}

JNIEXPORT jbyteArray JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1ni_1getuid(JNIEnv *env, jclass c) {
  sqlite3_stmt *statement = query(env, "SELECT uid FROM user", "");
  jbyteArray uid = utf8_bytes(env, statement && sqlite3_step(statement) == SQLITE_ROW
                                   ? (const char *) sqlite3_column_text(statement, 0) : "");
  sqlite3_finalize(statement);
  return uid;
}

JNIEXPORT jint JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1ni_1setuid(
    JNIEnv *env, jclass c, jstring uid, jstring name, jstring email) {
  return execute(query(env, "INSERT OR REPLACE INTO user VALUES (1, ?, ?, ?)", "jjj", uid, name, email));
}

JNIEXPORT jint JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1ni_1getNumberOfPackages(JNIEnv *env, jclass c) {
  return query_int(query(env, "SELECT COUNT(DISTINCT package) FROM level", ""), -1);
}

JNIEXPORT jint JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1ni_1getNumberOfLevels(
    JNIEnv *env, jclass c, jint package) {
  return query_int(query(env, "SELECT COUNT(*) FROM level WHERE package = ?", "i", package), -1);
}

JNIEXPORT jint JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1ni_1getMazeStatus(
    JNIEnv *env, jclass c, jint package, jint level) {
  return query_int(query(env, "SELECT status FROM level WHERE package = ? AND level = ?", "ii", package, level), 0);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1set_1game_1settings(
    JNIEnv *env, jclass c, jint package, jint level) {
  game_package = package;
  game_level = level;
  status = steps = touching = 0;
  loaded = load_maze(env);
}

JNIEXPORT jint JNICALL Java_com_melnonia_alliandmax_FullscreenActivity_on_1check_1status(JNIEnv *env, jclass c) {
  return status;
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1touch_1down(JNIEnv *env, jclass c, jfloat x, jfloat y) {
  touching = 1;
  head_to(env, x, y);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1touch_1move(JNIEnv *env, jclass c, jfloat x, jfloat y) {
  if (touching) head_to(env, x, y);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1touch_1up(JNIEnv *env, jclass c, jfloat x, jfloat y) {
  touching = 0;
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1pause(JNIEnv *env, jclass c) {
  head_row = actor_row;
  head_col = actor_col;
  touching = 0;
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1toggle_1sound(JNIEnv *env, jclass c) {
  sound = !sound;
}

/* The speed is RendererWrapper's frame interval; the grid and the text are kept here. */
JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1set_1settings(
    JNIEnv *env, jclass c, jint speed, jint show_grid, jstring text) {
  const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
  free(settings);
  settings = strdup(utf);
  (*env)->ReleaseStringUTFChars(env, text, utf);
  grid = show_grid;
}

JNIEXPORT jbyteArray JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1get_1settings(JNIEnv *env, jclass c) {
  return utf8_bytes(env, settings);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1surface_1created(JNIEnv *env, jclass c) {
  glDisable(GL_DEPTH_TEST);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1surface_1changed(JNIEnv *env, jclass c, jint w, jint h) {
  width = w;
  height = h;
  glViewport(0, 0, w, h);
}

JNIEXPORT void JNICALL Java_com_melnonia_alliandmax_RendererWrapper_on_1draw_1frame(JNIEnv *env, jclass c) {
  move_actor(env);
  draw();
}
