/*
 * Listens on a TCP port and turns each accepted connection into an encrypted NovaSocket. The
 * constructor reads a Java-serialized PrivateKey from the given file and sets up one RSA
 * unwrapping cipher. Every accepted socket uses that cipher to recover the AES key its client
 * sent. accept() returns only after that socket's handshake has finished, and it throws
 * IOException if the handshake fails.
 */
package org.zaldavik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;

public class NovaServerSocket{
	private ServerSocket serverSocket;
	private Cipher RSAPrivateCipher;
	
	
	public NovaServerSocket(final int port, File rsaPrivateKey) throws IOException {
		serverSocket = new ServerSocket(port);		
		try {
			RSAPrivateCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");			
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(rsaPrivateKey))) {
				// A file that does not hold a serialized PrivateKey fails with
				// ClassNotFoundException or ClassCastException. The catch below handles both by
				// closing the listening socket.
				RSAPrivateCipher.init(Cipher.UNWRAP_MODE, (PrivateKey)ois.readObject());			
			}
		} catch (IOException | GeneralSecurityException | ClassNotFoundException | ClassCastException e) {
			// without its private key the server can accept no client
			serverSocket.close();
			throw new IOException("Unable to load the private key " + rsaPrivateKey, e);
		}
	}
	public void close() throws IOException {
		serverSocket.close();
	}
	
	public NovaSocket accept() throws IOException{
		return new NovaSocket(serverSocket.accept(), RSAPrivateCipher);
	}	
}
