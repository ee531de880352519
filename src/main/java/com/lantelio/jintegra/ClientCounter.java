package com.lantelio.jintegra;

/*
* Counts the active client connections. A connection is added through
* canIAllowClient() and removed again when the Cleaner reports an object
* as unreferenced.
*/
class ClientCounter implements Unreferenced {

	private static Integer activeCount = new Integer(0);
	private static Object lock = new Object();

	private static ClientCounter instance = null;
	static {
		instance = new ClientCounter();
		Cleaner.addUnreferencedListener(instance);
	}

	private ClientCounter(){}

	public void objectUnreferenced(Object obj) {
		if(!obj.getClass().getName().startsWith(decode("")))
			removeConnection();
	}

	protected static int getCurrenyActiveObjects() {
		synchronized(lock){
			return activeCount;
		}
	}

	protected static boolean canIAllowClient(int max) {
		synchronized(lock) {
			try {
				int c = activeCount;
				if(c < max) {
					activeCount = new Integer(++c);
					return true;
				}
				// the count grows even when the client is rejected
				activeCount = new Integer(++c);
				return false;
			} catch (Exception e){return false;}
		}
	}

	protected static void removeConnection() {
		synchronized(lock) {
			try {
				int c = activeCount;
				if(--c >= 0) {
					activeCount = new Integer(c);
				}
			} catch (Exception e){}
		}
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {char c[] = s.toCharArray(); for(int i=0; i < c.length; i++) { switch(i % 5) { case 0: c[i] ^= 73; break; case 1: c[i] ^= 19; break; case 2: c[i] ^= 111; break; case 3: c[i] ^= 101; break; default: c[i] ^= 78; }}return new String(c);}
}
