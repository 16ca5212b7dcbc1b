/*
 * Opens a TCP socket on its own thread so a caller can bound the connect time. run stores either
 * the socket or the failure, then notifies the shared lock object. getException reports a generic
 * timeout when no failure was stored. getSocket interrupts the thread and returns the socket,
 * which is null if the connect has not finished.
 */
package com.fendetra.jws.app.ui;

import java.io.IOException;
import java.net.Socket;

// --------------------------------------------------------------------
// 프로그램 파일명 : SocketConnectThread.java
// 프로그램 용 도 : 해당 서버에 접근하는 쓰레드를 만들, timeout 처리를 하는 클래스파일
// --------------------------------------------------------------------
class SocketConnectThread extends Thread {
	Object lock;
	Socket socket;
	String ip;
	int port;
	IOException ie;

	public SocketConnectThread(Object obj, String ip, int port) {
		this.lock = obj;
		this.ip = ip;
		this.port = port;
	}

	public Socket getSocket() {
		super.interrupt();

		return socket;
	}

	public IOException getException() {
		if(ie == null) {
			return new IOException("Socket Connection timed out");
		}
		
		return ie;
	}

	public void run() {
		try {
			socket = new Socket(ip, port);
		} catch (IOException e) {
			ie = e;
		} catch (Throwable t) {
			// Non-IO throwables are wrapped, so callers only ever see an IOException.
			ie = new IOException(t+"");
		}
		
		try {
			synchronized(lock) {
				lock.notify();}
		} catch (Throwable t) {}
	}
}
