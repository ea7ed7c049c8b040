/*
 * getParams-jni: the request signature behind NetworkManager.generateSign and
 * ZxNetworkManager.generateSign (Context, ArrayList<NameValuePair>, String key).
 *
 * It gives what ZxNetworkManager.generateSignKey gives for a map holding the same pairs:
 * - the pairs in name order (String.compareTo); a later pair with a name already seen
 *   replaces the earlier one, as a map put does;
 * - each written as name=value with no separator between pairs, the value cut to its
 *   first 50 chars when longer;
 * - the key appended; a null name, value or key is written as "null";
 * - the text's UTF-8 bytes (String.getBytes("UTF-8")) hashed with MD5, as 32 lowercase
 *   hex digits.
 * The Context is not used. Plain C with its own MD5, so it builds for Arm and x86 alike.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "net_ixleria_lib_net_NetworkManager.h"
#include "net_ixleria_lib_net_ZxNetworkManager.h"

#define MAX_VALUE_LENGTH 50

/* ---------------------------------------------------------------- MD5 (RFC 1321) */

static const uint32_t MD5_K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
	0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
	0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
	0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
	0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
	0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
	0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
	0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
	0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391,
};

static const unsigned char MD5_R[64] = {
	7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
	5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
	4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21,
};

/* One 64-byte block; bytes are read one by one, so the host byte order does not matter. */
static void md5_block(uint32_t h[4], const unsigned char *p)
{
	uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3], f, t;
	int i, g;

	for (i = 0; i < 16; i++)
		w[i] = (uint32_t)p[4 * i] | (uint32_t)p[4 * i + 1] << 8
			| (uint32_t)p[4 * i + 2] << 16 | (uint32_t)p[4 * i + 3] << 24;
	for (i = 0; i < 64; i++) {
		if (i < 16) {
			f = (b & c) | (~b & d);
			g = i;
		} else if (i < 32) {
			f = (d & b) | (~d & c);
			g = (5 * i + 1) & 15;
		} else if (i < 48) {
			f = b ^ c ^ d;
			g = (3 * i + 5) & 15;
		} else {
			f = c ^ (b | ~d);
			g = (7 * i) & 15;
		}
		t = d;
		d = c;
		c = b;
		f = a + f + MD5_K[i] + w[g];
		b = b + ((f << MD5_R[i]) | (f >> (32 - MD5_R[i])));
		a = t;
	}
	h[0] += a;
	h[1] += b;
	h[2] += c;
	h[3] += d;
}

/* MD5 of data as 32 lowercase hex digits and a terminating NUL. */
static void md5_hex(const unsigned char *data, size_t len, char out[33])
{
	static const char HEX[] = "0123456789abcdef";
	uint32_t h[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
	unsigned char tail[128];
	size_t i, rest = len % 64, tail_len = rest < 56 ? 64 : 128;
	uint64_t bits = (uint64_t)len * 8;

	for (i = 0; i + 64 <= len; i += 64)
		md5_block(h, data + i);
	memset(tail, 0, sizeof(tail));
	memcpy(tail, data + (len - rest), rest);
	tail[rest] = 0x80;
	for (i = 0; i < 8; i++)
		tail[tail_len - 8 + i] = (unsigned char)(bits >> (8 * i));
	md5_block(h, tail);
	if (tail_len == 128)
		md5_block(h, tail + 64);
	for (i = 0; i < 16; i++) {
		unsigned char byte = (unsigned char)(h[i / 4] >> (8 * (i % 4)));
		out[2 * i] = HEX[byte >> 4];
		out[2 * i + 1] = HEX[byte & 15];
	}
	out[32] = '\0';
}

/* ---------------------------------------------------------------- the signature */

typedef struct {
	jchar *name;
	jsize name_len;
	jchar *value;
	jsize value_len;
	jsize index;	/* place in the list: a later pair wins over an earlier one of the same name */
} sign_pair;

static const jchar NULL_TEXT[] = { 'n', 'u', 'l', 'l' };

/* The UTF-16 chars of s ("null" for NULL, as StringBuilder.append writes it), or NULL when out of memory. */
static jchar *copy_chars(JNIEnv *env, jstring s, jsize *len)
{
	jchar *buf;

	*len = s == NULL ? 4 : (*env)->GetStringLength(env, s);
	buf = malloc(sizeof(jchar) * (size_t)(*len + 1));
	if (buf == NULL)
		return NULL;
	if (s == NULL)
		memcpy(buf, NULL_TEXT, sizeof(NULL_TEXT));
	else
		(*env)->GetStringRegion(env, s, 0, *len, buf);
	return buf;
}

/* String.compareTo on UTF-16 units. */
static int compare_names(const sign_pair *x, const sign_pair *y)
{
	jsize i, n = x->name_len < y->name_len ? x->name_len : y->name_len;

	for (i = 0; i < n; i++)
		if (x->name[i] != y->name[i])
			return (int)x->name[i] - (int)y->name[i];
	return (int)x->name_len - (int)y->name_len;
}

/* Name order; pairs of equal names stay in list order. */
static int compare_pairs(const void *a, const void *b)
{
	const sign_pair *x = a, *y = b;
	int c = compare_names(x, y);

	return c != 0 ? c : (int)x->index - (int)y->index;
}

/* Calls the no-argument String getter name() of obj. */
static jstring call_string_getter(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");

	(*env)->DeleteLocalRef(env, cls);
	return mid == NULL ? NULL : (jstring)(*env)->CallObjectMethod(env, obj, mid);
}

static jstring generate_sign(JNIEnv *env, jobject list, jstring security_key)
{
	jclass list_cls = (*env)->GetObjectClass(env, list);
	jmethodID size_mid = (*env)->GetMethodID(env, list_cls, "size", "()I");
	jmethodID get_mid = (*env)->GetMethodID(env, list_cls, "get", "(I)Ljava/lang/Object;");
	jsize count = (*env)->CallIntMethod(env, list, size_mid);
	sign_pair *pairs = (*env)->ExceptionCheck(env) ? NULL : calloc((size_t)count + 1, sizeof(sign_pair));
	jchar *key = NULL, *text = NULL;
	jsize key_len = 0, filled = 0, i;
	size_t text_len = 0;
	jstring result = NULL;

	if (pairs == NULL)
		goto done;
	for (i = 0; i < count; i++) {
		jobject item = (*env)->CallObjectMethod(env, list, get_mid, i);
		jstring name, value;

		if ((*env)->ExceptionCheck(env))
			goto done;
		name = call_string_getter(env, item, "getName");
		if ((*env)->ExceptionCheck(env))
			goto done;
		value = call_string_getter(env, item, "getValue");
		if ((*env)->ExceptionCheck(env))
			goto done;
		pairs[i].index = i;
		pairs[i].name = copy_chars(env, name, &pairs[i].name_len);
		pairs[i].value = copy_chars(env, value, &pairs[i].value_len);
		filled = i + 1;
		(*env)->DeleteLocalRef(env, item);
		(*env)->DeleteLocalRef(env, name);
		(*env)->DeleteLocalRef(env, value);
		if (pairs[i].name == NULL || pairs[i].value == NULL)
			goto done;
		if (pairs[i].value_len > MAX_VALUE_LENGTH)
			pairs[i].value_len = MAX_VALUE_LENGTH;
		text_len += (size_t)pairs[i].name_len + 1 + (size_t)pairs[i].value_len;
	}
	key = copy_chars(env, security_key, &key_len);
	if (key == NULL)
		goto done;
	text = malloc(sizeof(jchar) * (text_len + (size_t)key_len + 1));
	if (text == NULL)
		goto done;

	qsort(pairs, (size_t)count, sizeof(sign_pair), compare_pairs);
	text_len = 0;
	for (i = 0; i < count; i++) {
		/* of a run of equal names only the last (latest) pair is written */
		if (i + 1 < count && compare_names(&pairs[i], &pairs[i + 1]) == 0)
			continue;
		memcpy(text + text_len, pairs[i].name, sizeof(jchar) * (size_t)pairs[i].name_len);
		text_len += (size_t)pairs[i].name_len;
		text[text_len++] = '=';
		memcpy(text + text_len, pairs[i].value, sizeof(jchar) * (size_t)pairs[i].value_len);
		text_len += (size_t)pairs[i].value_len;
	}
	memcpy(text + text_len, key, sizeof(jchar) * (size_t)key_len);
	text_len += (size_t)key_len;

	{
		/* UTF-8 bytes through String.getBytes, so every char is encoded as Java does it */
		jstring str = (*env)->NewString(env, text, (jsize)text_len);
		jclass str_cls = str == NULL ? NULL : (*env)->GetObjectClass(env, str);
		jmethodID bytes_mid = str_cls == NULL ? NULL
			: (*env)->GetMethodID(env, str_cls, "getBytes", "(Ljava/lang/String;)[B");
		jstring charset = bytes_mid == NULL ? NULL : (*env)->NewStringUTF(env, "UTF-8");
		jbyteArray bytes = charset == NULL ? NULL
			: (jbyteArray)(*env)->CallObjectMethod(env, str, bytes_mid, charset);

		if (bytes != NULL && !(*env)->ExceptionCheck(env)) {
			jsize n = (*env)->GetArrayLength(env, bytes);
			jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
			char hex[33];

			if (data != NULL) {
				md5_hex((const unsigned char *)data, (size_t)n, hex);
				(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
				result = (*env)->NewStringUTF(env, hex);
			}
		}
	}

done:
	if (pairs != NULL) {
		for (i = 0; i < filled; i++) {
			free(pairs[i].name);
			free(pairs[i].value);
		}
		free(pairs);
	}
	free(key);
	free(text);
	return result;
}

JNIEXPORT jstring JNICALL Java_net_ixleria_lib_net_NetworkManager_generateSign
	(JNIEnv *env, jclass clazz, jobject context, jobject list, jstring security_key)
{
	return generate_sign(env, list, security_key);
}

JNIEXPORT jstring JNICALL Java_net_ixleria_lib_net_ZxNetworkManager_generateSign
	(JNIEnv *env, jclass clazz, jobject context, jobject list, jstring security_key)
{
	return generate_sign(env, list, security_key);
}
