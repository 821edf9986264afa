/* Stand-in for the app's native library libapis.so (com.welvador.APIs loads it with
 * System.loadLibrary("apis")). The real library is not available; no job calls its native
 * methods, so this empty library only lets the load succeed. Built by the Maven build with gcc. */
int apis_stub_loaded = 1;
