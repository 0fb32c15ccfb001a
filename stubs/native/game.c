// Stand-in for the native game library (libgame.so): keeps the game's state in a plain in-memory key/value table.
/*
 * Every native call that hands something to the game stores it in the table, and the getters of
 * the same state read it back; stubs.GameLibrary.getGameValue / setGameValue read and set any key.
 * Keys (values are text; "count" is the number of calls):
 *   gameData                      setGameData (null clears it) / getGameData ("" when unset)
 *   resource.<type>               addGameResourceNative / getGameResourceNative (0 when unset)
 *   uid, userName                 bindSNSIdNative(snsid, name) / getUIDNative, getUserNameNative
 *   userIcon, resolutionDir, worldIndex, kakaoMessageStamp   read by their getters (set by tests)
 *   kakaoInvite.<fid>             onKakaoInviteSend: 1 sent, 0 failed; getKakaoInviteCount counts the 1s
 *   kakaoFriend.<fid>             addKakaoFriend: "name,loaded,registered"; removeAllKakaoFriend clears
 *   fbMessage.<msgId>             addFBMessage: "fid,setupId,msgInfo,time"; clearFBMessage clears
 *   mission.<tag>                 severToSetMissionByTag: endTime
 *   alert.<tag>                   alertCallback: 1 OK, 0 not
 *   alertCallBack                 alertCallBackNative: "index,value"
 *   request.<reqId>               onRequestFinishedNative: "error,data"
 *   postRequest.<reqId>           postRequestNative: count
 *   purchased.<itemID>            purchaseSucceedNative: count
 *   purchaseAlipay                purchaseAlipayNative: itemID
 *   purchaseReward                showPurchaseReward: itemid
 *   goldsAmount                   setGoldsAmount: the helper's getIAPItemIDText()
 *   unlimitLife                   updateUnlimitlifDataAndUI: "lives,time,uid,name"
 *   frdRequest.<fid>              onReceivedFrdRequest: name
 *   gameCenterName                onGameCenterSignIn: name
 *   gameDataFB                    setGameDataFB: str
 *   updateWorldMapNodeUI          updateWorldMapNodeUINative: nodeIDs
 *   paused, messageUI             pauseGame, updateMessageUI: 1 or 0
 *   googlePlayButtons             updateGooglePlayButtons: visible
 *   callbackFunc0                 processCallbackFunc0: index
 *   loadingDone                   setLoadingDoneNative: 1
 *   destroyed, updateWorldMapUI, facebookLoginFinished, weixinFeedSucceed, requestFriendData,
 *   kakaoLogoutSuccess, kakaoLogoutFinished, updateConfigUI   count
 * getHashOfString: MD5 hex (lower case) of HASH_SALT followed by the string's UTF-8 bytes.
 * getServerKey(context): the first 4 bytes of MD5(HASH_SALT + package name), big-endian, & 0x7fffffff;
 * 0 without a context.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HASH_SALT "libgame-stand-in:"

/* ---- the key/value table ---- */

struct entry {
	char *key;
	char *value;
};

static struct entry *table = NULL;
static size_t table_len = 0, table_cap = 0;
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static char *copy_str(const char *s)
{
	size_t n = strlen(s) + 1;
	char *c = malloc(n);
	if (c)
		memcpy(c, s, n);
	return c;
}

static char *format(const char *fmt, ...)
{
	va_list ap;
	int n;
	char *s;
	va_start(ap, fmt);
	n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	if (n < 0)
		return NULL;
	s = malloc((size_t)n + 1);
	if (!s)
		return NULL;
	va_start(ap, fmt);
	vsnprintf(s, (size_t)n + 1, fmt, ap);
	va_end(ap);
	return s;
}

static struct entry *find_locked(const char *key)
{
	size_t i;
	for (i = 0; i < table_len; i++)
		if (strcmp(table[i].key, key) == 0)
			return &table[i];
	return NULL;
}

static void remove_at_locked(size_t i)
{
	free(table[i].key);
	free(table[i].value);
	table[i] = table[--table_len];
}

/* Sets key to value; a NULL value removes the key. */
static void kv_set(const char *key, const char *value)
{
	struct entry *e;
	char *v;
	if (!key)
		return;
	pthread_mutex_lock(&table_lock);
	e = find_locked(key);
	if (!value) {
		if (e)
			remove_at_locked((size_t)(e - table));
	} else if ((v = copy_str(value)) != NULL) {
		if (e) {
			free(e->value);
			e->value = v;
		} else {
			if (table_len == table_cap) {
				size_t cap = table_cap ? table_cap * 2 : 32;
				struct entry *t = realloc(table, cap * sizeof *t);
				if (!t) {
					free(v);
					pthread_mutex_unlock(&table_lock);
					return;
				}
				table = t;
				table_cap = cap;
			}
			table[table_len].key = copy_str(key);
			if (!table[table_len].key)
				free(v);
			else
				table[table_len++].value = v;
		}
	}
	pthread_mutex_unlock(&table_lock);
}

/* A malloc'd copy of the value, or NULL when unset. */
static char *kv_get(const char *key)
{
	struct entry *e;
	char *v = NULL;
	if (!key)
		return NULL;
	pthread_mutex_lock(&table_lock);
	e = find_locked(key);
	if (e)
		v = copy_str(e->value);
	pthread_mutex_unlock(&table_lock);
	return v;
}

static void kv_remove_prefix(const char *prefix)
{
	size_t i = 0, n = strlen(prefix);
	pthread_mutex_lock(&table_lock);
	while (i < table_len) {
		if (strncmp(table[i].key, prefix, n) == 0)
			remove_at_locked(i);
		else
			i++;
	}
	pthread_mutex_unlock(&table_lock);
}

static int kv_count_prefix_value(const char *prefix, const char *value)
{
	size_t i, n = strlen(prefix);
	int count = 0;
	pthread_mutex_lock(&table_lock);
	for (i = 0; i < table_len; i++)
		if (strncmp(table[i].key, prefix, n) == 0 && strcmp(table[i].value, value) == 0)
			count++;
	pthread_mutex_unlock(&table_lock);
	return count;
}

static long kv_get_long(const char *key)
{
	char *v = kv_get(key);
	long n = v ? strtol(v, NULL, 10) : 0;
	free(v);
	return n;
}

/* Adds delta to the number under key and returns the new number. */
static long kv_add_long(const char *key, long delta)
{
	struct entry *e;
	long n;
	char buf[32];
	if (!key)
		return 0;
	pthread_mutex_lock(&table_lock);
	e = find_locked(key);
	n = (e ? strtol(e->value, NULL, 10) : 0) + delta;
	snprintf(buf, sizeof buf, "%ld", n);
	if (e) {
		char *v = copy_str(buf);
		if (v) {
			free(e->value);
			e->value = v;
		}
		pthread_mutex_unlock(&table_lock);
	} else {
		pthread_mutex_unlock(&table_lock);
		kv_set(key, buf);
	}
	return n;
}

/* Sets the formatted key to the formatted value. */
static void record(char *key, char *value)
{
	kv_set(key, value);
	free(key);
	free(value);
}

static void count(const char *key)
{
	kv_add_long(key, 1);
}

/* ---- JNI strings ---- */

/* A malloc'd copy of the Java string (modified UTF-8); "" for null. */
static char *jstr(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;
	if (!s)
		return copy_str("");
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (!c)
		return copy_str("");
	r = copy_str(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static jstring new_jstr(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static jstring get_jstr(JNIEnv *env, const char *key, const char *unset)
{
	char *v = kv_get(key);
	jstring r = new_jstr(env, v ? v : unset);
	free(v);
	return r;
}

/* ---- MD5 (RFC 1321) ---- */

static const uint32_t md5_k[64] = {
	0xd76aa478u, 0xe8c7b756u, 0x242070dbu, 0xc1bdceeeu,
	0xf57c0fafu, 0x4787c62au, 0xa8304613u, 0xfd469501u,
	0x698098d8u, 0x8b44f7afu, 0xffff5bb1u, 0x895cd7beu,
	0x6b901122u, 0xfd987193u, 0xa679438eu, 0x49b40821u,
	0xf61e2562u, 0xc040b340u, 0x265e5a51u, 0xe9b6c7aau,
	0xd62f105du, 0x02441453u, 0xd8a1e681u, 0xe7d3fbc8u,
	0x21e1cde6u, 0xc33707d6u, 0xf4d50d87u, 0x455a14edu,
	0xa9e3e905u, 0xfcefa3f8u, 0x676f02d9u, 0x8d2a4c8au,
	0xfffa3942u, 0x8771f681u, 0x6d9d6122u, 0xfde5380cu,
	0xa4beea44u, 0x4bdecfa9u, 0xf6bb4b60u, 0xbebfbc70u,
	0x289b7ec6u, 0xeaa127fau, 0xd4ef3085u, 0x04881d05u,
	0xd9d4d039u, 0xe6db99e5u, 0x1fa27cf8u, 0xc4ac5665u,
	0xf4292244u, 0x432aff97u, 0xab9423a7u, 0xfc93a039u,
	0x655b59c3u, 0x8f0ccc92u, 0xffeff47du, 0x85845dd1u,
	0x6fa87e4fu, 0xfe2ce6e0u, 0xa3014314u, 0x4e0811a1u,
	0xf7537e82u, 0xbd3af235u, 0x2ad7d2bbu, 0xeb86d391u,
};

static const unsigned md5_r[16] = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

/* MD5 of salt followed by data; 0 on success. */
static int md5_salted(const unsigned char *data, size_t len, unsigned char out[16])
{
	size_t salt_len = strlen(HASH_SALT), msg_len = salt_len + len;
	size_t total = (msg_len + 8) / 64 * 64 + 64, off;
	uint64_t bits = (uint64_t)msg_len * 8;
	uint32_t h[4] = { 0x67452301u, 0xefcdab89u, 0x98badcfeu, 0x10325476u };
	unsigned char *m = calloc(total, 1);
	size_t j;
	int i;
	if (!m)
		return -1;
	memcpy(m, HASH_SALT, salt_len);
	if (len)
		memcpy(m + salt_len, data, len);
	m[msg_len] = 0x80;
	for (j = 0; j < 8; j++)
		m[total - 8 + j] = (unsigned char)(bits >> (8 * j));
	for (off = 0; off < total; off += 64) {
		uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
		for (j = 0; j < 16; j++)
			w[j] = (uint32_t)m[off + 4 * j] | (uint32_t)m[off + 4 * j + 1] << 8
				| (uint32_t)m[off + 4 * j + 2] << 16 | (uint32_t)m[off + 4 * j + 3] << 24;
		for (i = 0; i < 64; i++) {
			uint32_t f, t;
			unsigned g, s = md5_r[(i / 16) * 4 + i % 4];
			if (i < 16) {
				f = (b & c) | (~b & d);
				g = (unsigned)i;
			} else if (i < 32) {
				f = (d & b) | (~d & c);
				g = (unsigned)(5 * i + 1) % 16;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = (unsigned)(3 * i + 5) % 16;
			} else {
				f = c ^ (b | ~d);
				g = (unsigned)(7 * i) % 16;
			}
			t = d;
			d = c;
			c = b;
			f = a + f + md5_k[i] + w[g];
			b = b + ((f << s) | (f >> (32 - s)));
			a = t;
		}
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
	}
	free(m);
	for (i = 0; i < 16; i++)
		out[i] = (unsigned char)(h[i / 4] >> (8 * (i % 4)));
	return 0;
}

/* MD5 of salt + the string's UTF-8 bytes (String.getBytes("UTF-8")); 0 on success. */
static int md5_of_jstring(JNIEnv *env, jstring s, unsigned char out[16])
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID getBytes;
	jstring charset;
	jbyteArray bytes;
	jbyte *b;
	int rc;
	if (!cls)
		return -1;
	getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	if (!getBytes)
		return -1;
	charset = (*env)->NewStringUTF(env, "UTF-8");
	if (!charset)
		return -1;
	bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, charset);
	if ((*env)->ExceptionCheck(env) || !bytes)
		return -1;
	b = (*env)->GetByteArrayElements(env, bytes, NULL);
	if (!b)
		return -1;
	rc = md5_salted((const unsigned char *)b, (size_t)(*env)->GetArrayLength(env, bytes), out);
	(*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
	return rc;
}

/* ---- com.evsara.snsutils.SNSJNIHelper ---- */

JNIEXPORT jstring JNICALL Java_com_evsara_snsutils_SNSJNIHelper_getHashOfString(JNIEnv *env, jobject thiz, jstring str)
{
	unsigned char d[16];
	char hex[33];
	int i;
	(void)thiz;
	if (!str || md5_of_jstring(env, str, d) != 0)
		return NULL;
	for (i = 0; i < 16; i++)
		snprintf(hex + 2 * i, 3, "%02x", d[i]);
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_stubs_GameLibrary_getGameValue(JNIEnv *env, jclass cls, jstring key)
{
	char *k;
	jstring r;
	(void)cls;
	if (!key)
		return NULL;
	k = jstr(env, key);
	r = get_jstr(env, k, NULL);
	free(k);
	return r;
}

JNIEXPORT void JNICALL Java_stubs_GameLibrary_setGameValue(JNIEnv *env, jclass cls, jstring key, jstring value)
{
	(void)cls;
	if (!key)
		return;
	if (value)
		record(jstr(env, key), jstr(env, value));
	else {
		char *k = jstr(env, key);
		kv_set(k, NULL);
		free(k);
	}
}

/* ---- com.evsara.apphelper.SNSGameHelper: getters ---- */

#define GAME(name) Java_com_evsara_apphelper_SNSGameHelper_##name

JNIEXPORT jstring JNICALL GAME(getUIDNative)(JNIEnv *env, jobject thiz)
{
	(void)thiz;
	return get_jstr(env, "uid", "");
}

JNIEXPORT jstring JNICALL GAME(getResolutionDirNative)(JNIEnv *env, jobject thiz)
{
	(void)thiz;
	return get_jstr(env, "resolutionDir", "");
}

JNIEXPORT jstring JNICALL GAME(getUserNameNative)(JNIEnv *env, jobject thiz)
{
	(void)thiz;
	return get_jstr(env, "userName", "");
}

JNIEXPORT jint JNICALL GAME(getUserIconNative)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	return (jint)kv_get_long("userIcon");
}

JNIEXPORT jstring JNICALL GAME(getGameData)(JNIEnv *env, jobject thiz)
{
	(void)thiz;
	return get_jstr(env, "gameData", "");
}

JNIEXPORT jboolean JNICALL GAME(setGameData)(JNIEnv *env, jobject thiz, jstring data)
{
	(void)thiz;
	if (!data) {
		kv_set("gameData", NULL);
		return JNI_FALSE;
	}
	record(copy_str("gameData"), jstr(env, data));
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL GAME(getGameResourceNative)(JNIEnv *env, jobject thiz, jint type)
{
	char *k = format("resource.%d", (int)type);
	jint n = (jint)kv_get_long(k);
	(void)env;
	(void)thiz;
	free(k);
	return n;
}

JNIEXPORT jint JNICALL GAME(addGameResourceNative)(JNIEnv *env, jobject thiz, jint type, jint amount)
{
	char *k = format("resource.%d", (int)type);
	jint n = (jint)kv_add_long(k, (long)amount);
	(void)env;
	(void)thiz;
	free(k);
	return n;
}

JNIEXPORT jint JNICALL GAME(getKakaoInviteCount)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	return (jint)kv_count_prefix_value("kakaoInvite.", "1");
}

JNIEXPORT jint JNICALL GAME(getWorldIndexNative)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	return (jint)kv_get_long("worldIndex");
}

JNIEXPORT jint JNICALL GAME(getKakaoMessageStampNative)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	return (jint)kv_get_long("kakaoMessageStamp");
}

JNIEXPORT jint JNICALL GAME(getServerKey)(JNIEnv *env, jobject thiz, jobject context)
{
	jclass cls;
	jmethodID getPackageName;
	jstring pkg;
	unsigned char d[16];
	(void)thiz;
	if (!context)
		return 0;
	cls = (*env)->GetObjectClass(env, context);
	getPackageName = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
	if (!getPackageName)
		return 0;
	pkg = (jstring)(*env)->CallObjectMethod(env, context, getPackageName);
	if ((*env)->ExceptionCheck(env) || !pkg || md5_of_jstring(env, pkg, d) != 0)
		return 0;
	return (jint)(((uint32_t)d[0] << 24 | (uint32_t)d[1] << 16 | (uint32_t)d[2] << 8 | (uint32_t)d[3]) & 0x7fffffffu);
}

/* ---- com.evsara.apphelper.SNSGameHelper: calls that hand data to the game ---- */

JNIEXPORT void JNICALL GAME(setGoldsAmount)(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, cls, "getIAPItemIDText", "()Ljava/lang/String;");
	jstring items;
	if (!m)
		return;
	items = (jstring)(*env)->CallObjectMethod(env, thiz, m);
	if ((*env)->ExceptionCheck(env))
		return;
	if (items)
		record(copy_str("goldsAmount"), jstr(env, items));
	else
		kv_set("goldsAmount", NULL);
}

JNIEXPORT void JNICALL GAME(onGameCenterSignIn)(JNIEnv *env, jobject thiz, jstring name)
{
	(void)thiz;
	record(copy_str("gameCenterName"), jstr(env, name));
}

JNIEXPORT void JNICALL GAME(onReceivedFrdRequest)(JNIEnv *env, jobject thiz, jstring fid, jstring name)
{
	char *f = jstr(env, fid);
	(void)thiz;
	record(format("frdRequest.%s", f ? f : ""), jstr(env, name));
	free(f);
}

JNIEXPORT void JNICALL GAME(postRequestNative)(JNIEnv *env, jobject thiz, jint reqId)
{
	char *k = format("postRequest.%d", (int)reqId);
	(void)env;
	(void)thiz;
	count(k);
	free(k);
}

JNIEXPORT void JNICALL GAME(alertCallBackNative)(JNIEnv *env, jobject thiz, jint index, jstring value)
{
	char *v = jstr(env, value);
	(void)thiz;
	record(copy_str("alertCallBack"), format("%d,%s", (int)index, v ? v : ""));
	free(v);
}

JNIEXPORT void JNICALL GAME(purchaseSucceedNative)(JNIEnv *env, jobject thiz, jstring itemID)
{
	char *i = jstr(env, itemID);
	char *k = format("purchased.%s", i ? i : "");
	(void)thiz;
	count(k);
	free(k);
	free(i);
}

JNIEXPORT void JNICALL GAME(purchaseAlipayNative)(JNIEnv *env, jobject thiz, jstring itemID)
{
	(void)thiz;
	record(copy_str("purchaseAlipay"), jstr(env, itemID));
}

JNIEXPORT void JNICALL GAME(updateWorldMapNodeUINative)(JNIEnv *env, jobject thiz, jstring nodeIDs)
{
	(void)thiz;
	record(copy_str("updateWorldMapNodeUI"), jstr(env, nodeIDs));
}

JNIEXPORT void JNICALL GAME(pauseGame)(JNIEnv *env, jobject thiz, jboolean pause)
{
	(void)env;
	(void)thiz;
	kv_set("paused", pause ? "1" : "0");
}

JNIEXPORT void JNICALL GAME(setGameDataFB)(JNIEnv *env, jobject thiz, jstring str)
{
	(void)thiz;
	record(copy_str("gameDataFB"), jstr(env, str));
}

JNIEXPORT void JNICALL GAME(addFBMessage)(JNIEnv *env, jobject thiz, jstring msgId, jstring fid, jstring setupId,
		jstring msgInfo, jstring time)
{
	char *m = jstr(env, msgId), *f = jstr(env, fid), *s = jstr(env, setupId), *i = jstr(env, msgInfo), *t = jstr(env, time);
	(void)thiz;
	if (m && f && s && i && t)
		record(format("fbMessage.%s", m), format("%s,%s,%s,%s", f, s, i, t));
	free(m);
	free(f);
	free(s);
	free(i);
	free(t);
}

JNIEXPORT void JNICALL GAME(clearFBMessage)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	kv_remove_prefix("fbMessage.");
}

JNIEXPORT void JNICALL GAME(processCallbackFunc0)(JNIEnv *env, jobject thiz, jint index)
{
	(void)env;
	(void)thiz;
	record(copy_str("callbackFunc0"), format("%d", (int)index));
}

JNIEXPORT void JNICALL GAME(updateUnlimitlifDataAndUI)(JNIEnv *env, jobject thiz, jint lives, jint time, jstring uid,
		jstring name)
{
	char *u = jstr(env, uid), *n = jstr(env, name);
	(void)thiz;
	if (u && n)
		record(copy_str("unlimitLife"), format("%d,%d,%s,%s", (int)lives, (int)time, u, n));
	free(u);
	free(n);
}

JNIEXPORT void JNICALL GAME(severToSetMissionByTag)(JNIEnv *env, jobject thiz, jint tag, jint endTime)
{
	(void)env;
	(void)thiz;
	record(format("mission.%d", (int)tag), format("%d", (int)endTime));
}

JNIEXPORT void JNICALL GAME(showPurchaseReward)(JNIEnv *env, jobject thiz, jint itemid)
{
	(void)env;
	(void)thiz;
	record(copy_str("purchaseReward"), format("%d", (int)itemid));
}

JNIEXPORT void JNICALL GAME(updateMessageUI)(JNIEnv *env, jobject thiz, jboolean visible)
{
	(void)env;
	(void)thiz;
	kv_set("messageUI", visible ? "1" : "0");
}

JNIEXPORT void JNICALL GAME(addKakaoFriend)(JNIEnv *env, jobject thiz, jstring fid, jstring name, jint loaded,
		jint registered)
{
	char *f = jstr(env, fid), *n = jstr(env, name);
	(void)thiz;
	if (f && n)
		record(format("kakaoFriend.%s", f), format("%s,%d,%d", n, (int)loaded, (int)registered));
	free(f);
	free(n);
}

JNIEXPORT void JNICALL GAME(removeAllKakaoFriend)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	kv_remove_prefix("kakaoFriend.");
}

JNIEXPORT void JNICALL GAME(onKakaoInviteSend)(JNIEnv *env, jobject thiz, jstring fid, jboolean isSuccess)
{
	char *f = jstr(env, fid);
	(void)thiz;
	record(format("kakaoInvite.%s", f ? f : ""), copy_str(isSuccess ? "1" : "0"));
	free(f);
}

JNIEXPORT void JNICALL GAME(updateGooglePlayButtons)(JNIEnv *env, jobject thiz, jint visible)
{
	(void)env;
	(void)thiz;
	record(copy_str("googlePlayButtons"), format("%d", (int)visible));
}

JNIEXPORT void JNICALL GAME(bindSNSIdNative)(JNIEnv *env, jobject thiz, jstring snsid, jstring name)
{
	(void)thiz;
	record(copy_str("uid"), jstr(env, snsid));
	record(copy_str("userName"), jstr(env, name));
}

JNIEXPORT void JNICALL GAME(alertCallback)(JNIEnv *env, jobject thiz, jboolean isOK, jint tag)
{
	(void)env;
	(void)thiz;
	record(format("alert.%d", (int)tag), copy_str(isOK ? "1" : "0"));
}

JNIEXPORT void JNICALL GAME(onRequestFinishedNative)(JNIEnv *env, jobject thiz, jint error, jint reqId, jstring decDataStr)
{
	char *d = jstr(env, decDataStr);
	(void)thiz;
	record(format("request.%d", (int)reqId), format("%d,%s", (int)error, d ? d : ""));
	free(d);
}

JNIEXPORT void JNICALL GAME(setLoadingDoneNative)(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	kv_set("loadingDone", "1");
}

/* ---- com.evsara.apphelper.SNSGameHelper: notices without data (counted) ---- */

#define COUNTED(name, key) \
	JNIEXPORT void JNICALL GAME(name)(JNIEnv *env, jobject thiz) \
	{ \
		(void)env; \
		(void)thiz; \
		count(key); \
	}

COUNTED(onDestroyNative, "destroyed")
COUNTED(updateWorldMapUINative, "updateWorldMapUI")
COUNTED(onFacebookLoginFinished, "facebookLoginFinished")
COUNTED(onWeixinFeedSucceedNative, "weixinFeedSucceed")
COUNTED(requestFriendDataFromMainScene, "requestFriendData")
COUNTED(onKakaoLogoutSeccess, "kakaoLogoutSuccess")
COUNTED(kakaoLogoutFinished, "kakaoLogoutFinished")
COUNTED(updateConfigUI, "updateConfigUI")
