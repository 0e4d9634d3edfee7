package org.zaldavik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class NovaServerSocket{
	private ServerSocket serverSocket;
	private Cipher RSAPrivateCipher;
	
	
	public NovaServerSocket(final int port, File rsaPrivateKey) throws IOException {
		serverSocket = new ServerSocket(port);		
		try {
			RSAPrivateCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");			
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(rsaPrivateKey));
			RSAPrivateCipher.init(Cipher.UNWRAP_MODE, (PrivateKey)ois.readObject());			
			ois.close();
		} catch (NoSuchAlgorithmException e) {e.printStackTrace();
		} catch (NoSuchPaddingException e) {e.printStackTrace();
		} catch (InvalidKeyException e) {e.printStackTrace();
		} catch (ClassNotFoundException e) {e.printStackTrace();}
	}
	public void close() throws IOException {
		serverSocket.close();
	}
	
	public NovaSocket accept() throws IOException{
		return new NovaSocket(serverSocket.accept(), RSAPrivateCipher);
	}	
}
