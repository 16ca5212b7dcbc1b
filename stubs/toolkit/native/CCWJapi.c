/*
 * Stand-in for the native toolkit library libCCWJapi64.so, which can't be had: a thin JNI shim.
 * Each native of fendetra.pki.toolkit.testpkiToolkit is forwarded to a static Java method of the
 * same name, with the testpkiToolkit object first and then the same arguments, on a Java class of
 * package fendetra.pki.toolkit: ToolkitBackend (certificates, private keys, R and VID, PFX),
 * CryptoBackend (signatures, envelopes, hashes, Base64, symmetric ciphers), PathValidation
 * (certificate path and revocation), ServerClient (the calls to the CA and time servers) and
 * TokenNames (the secure token driver's signature). A Java exception, or a missing method,
 * becomes errcode and errmessage on the object and a non-zero return.
 */
#include <jni.h>
#include <stdarg.h>

#define BACKEND "fendetra/pki/toolkit/ToolkitBackend"
#define CRYPTO "fendetra/pki/toolkit/CryptoBackend"
#define VALIDATION "fendetra/pki/toolkit/PathValidation"
#define SERVERS "fendetra/pki/toolkit/ServerClient"
#define TOKEN "fendetra/pki/toolkit/TokenNames"
#define SELF "(Lfendetra/pki/toolkit/testpkiToolkit;"
#define B "[B"

static jint fail(JNIEnv *env, jobject self, const char *what)
{
	jstring message;
	jthrowable ex = (*env)->ExceptionOccurred(env);
	jclass cls;
	if (ex != NULL) {
		jmethodID toString;
		(*env)->ExceptionClear(env);
		toString = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;");
		message = (jstring) (*env)->CallObjectMethod(env, ex, toString);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			message = (*env)->NewStringUTF(env, what);
		}
	} else {
		message = (*env)->NewStringUTF(env, what);
	}
	cls = (*env)->GetObjectClass(env, self);
	(*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "errcode", "I"), -1);
	(*env)->SetObjectField(env, self, (*env)->GetFieldID(env, cls, "errmessage", "Ljava/lang/String;"), message);
	return -1;
}

/* Calls the static int method name(sig) of className with the arguments that follow sig. */
static jint forward(JNIEnv *env, jobject self, const char *className, const char *name, const char *sig, ...)
{
	va_list args;
	jint result;
	jmethodID method;
	jclass cls = (*env)->FindClass(env, className);
	if (cls == NULL) {
		return fail(env, self, className);
	}
	method = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (method == NULL) {
		return fail(env, self, name);
	}
	va_start(args, sig);
	result = (*env)->CallStaticIntMethodV(env, cls, method, args);
	va_end(args);
	if ((*env)->ExceptionCheck(env)) {
		return fail(env, self, name);
	}
	return result;
}

#define NATIVE(name) JNIEXPORT jint JNICALL Java_fendetra_pki_toolkit_testpkiToolkit_##name
#define FORWARD(cls, name, sig, ...) return forward(env, self, cls, #name, SELF sig ")I", self, __VA_ARGS__)

NATIVE(CCSignedDataDo)(JNIEnv *env, jobject self, jbyteArray a)
{ FORWARD(CRYPTO, CCSignedDataDo, B, a); }

JNIEXPORT jint JNICALL Java_fendetra_pki_toolkit_testpkiToolkit_CCSignedDataSTDo(JNIEnv *env, jobject self)
{ return forward(env, self, CRYPTO, "CCSignedDataSTDo", SELF ")I", self); }

NATIVE(VerifySignedData)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c, jint d, jint e, jint f)
{ FORWARD(CRYPTO, VerifySignedData, B B B "III", a, b, c, d, e, f); }

NATIVE(GetExtractCertInfo)(JNIEnv *env, jobject self, jbyteArray a, jint b)
{ FORWARD(BACKEND, GetExtractCertInfo, B "I", a, b); }

NATIVE(ValidateCert)(JNIEnv *env, jobject self, jint a)
{ FORWARD(VALIDATION, ValidateCert, "I", a); }

NATIVE(Base64Encode)(JNIEnv *env, jobject self, jbyteArray a)
{ FORWARD(CRYPTO, Base64Encode, B, a); }

NATIVE(Base64Decode)(JNIEnv *env, jobject self, jbyteArray a)
{ FORWARD(CRYPTO, Base64Decode, B, a); }

NATIVE(Hash)(JNIEnv *env, jobject self, jbyteArray a, jint b, jint c)
{ FORWARD(CRYPTO, Hash, B "II", a, b, c); }

NATIVE(SymmEncryption)(JNIEnv *env, jobject self, jint a, jint b, jbyteArray c, jbyteArray d, jbyteArray e, jint f)
{ FORWARD(CRYPTO, SymmEncryption, "II" B B B "I", a, b, c, d, e, f); }

NATIVE(SymmDecryption)(JNIEnv *env, jobject self, jint a, jint b, jbyteArray c, jbyteArray d, jbyteArray e, jint f)
{ FORWARD(CRYPTO, SymmDecryption, "II" B B B "I", a, b, c, d, e, f); }

NATIVE(EncryptData)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jint c, jint d)
{ FORWARD(CRYPTO, EncryptData, B B "II", a, b, c, d); }

NATIVE(DecryptData)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c, jbyteArray d, jint e, jint f)
{ FORWARD(CRYPTO, DecryptData, B B B B "II", a, b, c, d, e, f); }

NATIVE(GetRFromKey)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jint c)
{ FORWARD(BACKEND, GetRFromKey, B B "I", a, b, c); }

NATIVE(GetPrivateKeyInfo)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b)
{ FORWARD(BACKEND, GetPrivateKeyInfo, B B, a, b); }

NATIVE(DetachPrivateKeyAndRandom)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jint c, jint d)
{ FORWARD(BACKEND, DetachPrivateKeyAndRandom, B B "II", a, b, c, d); }

NATIVE(ValidCert_1VID)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c, jint d)
{ FORWARD(BACKEND, ValidCert_VID, B B B "I", a, b, c, d); }

NATIVE(MakePfx)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c, jbyteArray d, jbyteArray e, jbyteArray f)
{ FORWARD(BACKEND, MakePfx, B B B B B B, a, b, c, d, e, f); }

NATIVE(ParsePfx)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b)
{ FORWARD(BACKEND, ParsePfx, B B, a, b); }

NATIVE(ChangeCertPwd)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c, jbyteArray d)
{ FORWARD(BACKEND, ChangeCertPwd, B B B B, a, b, c, d); }

NATIVE(VerifyTokenNamesST)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c)
{ FORWARD(TOKEN, VerifyTokenNamesST, B B B, a, b, c); }

NATIVE(IssueCertificate)(JNIEnv *env, jobject self, jbyteArray a, jint b, jbyteArray c, jbyteArray d, jbyteArray e, jint f)
{ FORWARD(SERVERS, IssueCertificate, B "I" B B B "I", a, b, c, d, e, f); }

NATIVE(RenewalCertificate)(JNIEnv *env, jobject self, jbyteArray a, jint b, jbyteArray c, jbyteArray d, jbyteArray e, jint f)
{ FORWARD(SERVERS, RenewalCertificate, B "I" B B B "I", a, b, c, d, e, f); }

NATIVE(RevokeCertificate)(JNIEnv *env, jobject self, jbyteArray a, jint b, jbyteArray c, jbyteArray d, jbyteArray e, jbyteArray f, jint g)
{ FORWARD(SERVERS, RevokeCertificate, B "I" B B B B "I", a, b, c, d, e, f, g); }

NATIVE(RSAKeyEncryption)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b)
{ FORWARD(SERVERS, RSAKeyEncryption, B B, a, b); }

NATIVE(SetTimeFromTimeServer)(JNIEnv *env, jobject self, jbyteArray a, jint b, jint c)
{ FORWARD(SERVERS, SetTimeFromTimeServer, B "II", a, b, c); }
