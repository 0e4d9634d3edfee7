/*
 * Wraps a TCP socket in a pair of AES/CTR streams keyed by a fresh AES key that the client makes
 * and sends to the server wrapped with RSA. The client writes a magic byte, the length-prefixed
 * wrapped key and its own length-prefixed IV, then reads the server's IV and one encrypted
 * confirmation byte. The server reads those items in the same order, replies with its IV and sends
 * the confirmation byte. Each direction has its own IV, so the two ciphers run separate
 * keystreams. Both handshakes run inside the constructors, so after construction data goes only
 * through getInputStream and getOutputStream.
 */
package org.zaldavik.util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class NovaSocket implements Closeable{
	/**
	 * CTR with no padding makes AES act as a stream cipher, so no padding bytes are added and a
	 * single byte can be encrypted and sent on its own.
	 */
	public static final String ALGHORITHM = "AES/CTR/NoPadding";
	public static final String KEYGEN_ALGHORITHM = "AES";
	/**
	 * First byte a client sends; the server closes any connection whose first byte differs.
	 */
	private static final byte MAGIC_NUMBER = (byte) 0xAE;
	/**
	 * One RSA wrapping cipher shared by all client sockets in the process, created on first use
	 * and guarded by the NovaSocket.class lock.
	 */
	private static Cipher RSAOutputCipher = null;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private Key key;
	private Cipher outputCipher;
	private Cipher inputCipher;

	/**
	 * serverseitiger konstruktor, 
	 * - empfängt den vom client erzeugten symmetrischen schlüssel und entschlüsselt ihn mit dem privaten rsa schlüssel
	 * - initialisiert ein- und ausgabecipher mit dem aes-schlüssel und zufälligenen initialisierungsvektoren
	 * - iv für input muss vom client erzeugt werden iv für output vom server erzeugt werden
	 * - iv wird an client geschickt
	 * 
	 * @param socket
	 * @param rsaPrivateCipher
	 * @throws IOException 
	 */
	public NovaSocket(final Socket socket, final Cipher rsaPrivateCipher) throws IOException {
		this.socket = socket;
		initServerSide(rsaPrivateCipher);
	}
	private void initServerSide(Cipher rsaPrivateCipher) throws IOException{
		try {
			DataInputStream dataInput = new DataInputStream(socket.getInputStream());
			// magic-byte des clients (siehe initConnection)
			if(dataInput.readByte() != MAGIC_NUMBER){
				socket.close();
				throw new NovaSocketException("Error while connection was initialized ");
			}
			int lengthOfSymKey = dataInput.readInt();
			// The wrapped key cannot be longer than the RSA output size, so a negative or larger
			// length closes the socket before any array is allocated from it.
			if(lengthOfSymKey < 0 || lengthOfSymKey > rsaPrivateCipher.getOutputSize(0)){
				socket.close();
				throw new NovaSocketException("Error while connection was initialized ");
			}
			byte[] wrappedKey = new byte[lengthOfSymKey];

			dataInput.readFully(wrappedKey);
			// Bytes not made with the matching public key make unwrap throw a
			// GeneralSecurityException, which the catch turns into an IOException.
			key = rsaPrivateCipher.unwrap(wrappedKey, KEYGEN_ALGHORITHM, Cipher.SECRET_KEY);

			// initialisierungsvektor lesen und initalisiere eingabestrom mit dem vom client generierten initaliisierungsvektor 
			int lengthOfIV = dataInput.readInt();
			// Only an IV exactly one AES block long, 16 bytes, is accepted.
			if(lengthOfIV != Cipher.getInstance(ALGHORITHM).getBlockSize()){
				socket.close();
				throw new NovaSocketException("Error while connection was initialized ");
			}
			byte[] ivBytes = new byte[lengthOfIV];
			dataInput.readFully(ivBytes);
			IvParameterSpec inputIV = new IvParameterSpec(ivBytes);
			// erzeuge zufälligen initalisierungsvektor und intialisiere ausgabestrom und sende ihn an client
			SecureRandom secureRandom = new SecureRandom();			
			outputCipher = Cipher.getInstance(ALGHORITHM);
			int blockSize = outputCipher.getBlockSize();
			byte[] iv = new byte[blockSize]; // auf AES blockgroeße festlegen  
			secureRandom.nextBytes(iv);
			IvParameterSpec outputIV = new IvParameterSpec(iv);						
			outputCipher.init(Cipher.ENCRYPT_MODE, key, outputIV);			
			DataOutputStream dataOS = new DataOutputStream(socket.getOutputStream());
			// The IV is sent in the clear, prefixed by its length, in the form initConnection
			// reads.
			dataOS.writeInt(blockSize);		
			socket.getOutputStream().write(iv);
			socket.getOutputStream().flush();

			// The input cipher uses the client's IV and the output cipher the server's, so the two
			// directions never share a keystream.
			inputCipher = Cipher.getInstance(ALGHORITHM);
			inputCipher.init(Cipher.DECRYPT_MODE, key, inputIV);

			outputCipher = Cipher.getInstance(ALGHORITHM);
			outputCipher.init(Cipher.ENCRYPT_MODE, key, outputIV);;
			
			// Sends 234 through the encrypted stream. The client decrypts it and closes the
			// connection unless it reads 234, which shows both sides hold the same key and IVs.
			// The flush sends the byte before the constructor returns.
			getOutputStream().write(234);
			getOutputStream().flush();
			

		} catch (GeneralSecurityException | IOException e) {
			socket.close();
			// IOExceptions such as NovaSocketException are rethrown unchanged and security
			// failures are wrapped; the socket is closed in both cases.
			throw e instanceof IOException ? (IOException) e : new IOException("Error while connection was initialized ", e);
		}
	}


	/**
	 * Connects to the given host and port, then runs the client handshake on the new socket.
	 */
	public NovaSocket(String dstName, int dstPort) throws IOException {
		this(new Socket(dstName, dstPort));
	}

	/**
	 * clientseitiger konstruktor,
	 * - erzeugt zufälligen symmetrischen schlüssel der mit öffentlichem rsa schlüssel verschlüsselt wird
	 * - initialisiert ein- und ausgabecipher mit dem zufälligen aes-schlüssel und zufälligenen initialisierungsvektoren
	 * - iv für input muss von server erzeugt werden iv für output wird vom client erzeugt
	 * - iv wird an server geschickt
	 * 
	 * @param socket
	 * @throws IOException
	 */
	public NovaSocket(final Socket socket) throws IOException {
		this.socket = socket;
		try {

			KeyGenerator keyGenerator = KeyGenerator.getInstance(KEYGEN_ALGHORITHM);
			// A new 256-bit AES key is made for each connection.
			keyGenerator.init(256);
			key = keyGenerator.generateKey(); 		

			outputCipher = Cipher.getInstance(ALGHORITHM);		
			inputCipher = Cipher.getInstance(ALGHORITHM);
			// the shared cipher is made and used by one thread at a time (sockets are opened on several)
			synchronized(NovaSocket.class){
				// Checked inside the lock so only one thread creates and initializes the shared
				// cipher.
				if(RSAOutputCipher == null){				
					RSAOutputCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
					RSAOutputCipher.init(Cipher.WRAP_MODE, new NovaPublicKey());
				}
			}

			// Because the handshake runs here, a constructed client socket is ready for encrypted
			// traffic.
			initConnection();
		} catch (GeneralSecurityException | IOException e) {
			socket.close();
			throw e instanceof IOException ? (IOException) e : new IOException("Error while connection was initialized ", e);
		}

	}

	private void initConnection() throws IOException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException{
		
		byte[] symKey;
		synchronized(NovaSocket.class){
			// wrap uses the shared cipher, so it runs under the same class lock that guards its
			// creation.
			symKey = RSAOutputCipher.wrap(key);
		}
		// magic-byte, um zu erkennen ob es sich um einen valieden client handelt
		socket.getOutputStream().write(MAGIC_NUMBER);
		
		
		DataOutputStream dataOS = new DataOutputStream(socket.getOutputStream());
		dataOS.writeInt(symKey.length);		
		socket.getOutputStream().write(symKey);

		// 	 erzeuge zufälligen initalisierungsvektor und intialisiere ausgabestrom und sende ihn an server
		SecureRandom secureRandom = new SecureRandom();			
		int blockSize = outputCipher.getBlockSize();
		byte[] iv = new byte[blockSize]; // auf AES blockgroeße festlegen  
		secureRandom.nextBytes(iv);
		IvParameterSpec outputIV = new IvParameterSpec(iv);						
		outputCipher.init(Cipher.ENCRYPT_MODE, key, outputIV);	// client erzeugt initialisierungsvektor		
		dataOS = new DataOutputStream(socket.getOutputStream());
		dataOS.writeInt(blockSize);		
		socket.getOutputStream().write(iv);
		socket.getOutputStream().flush();

		DataInputStream dataInput = new DataInputStream(socket.getInputStream());
		// lese initialisierungsvektor zum entschlüsseln des inputstreams vom server
		int lengthOfIV = dataInput.readInt();
		// The server must answer with an IV one block long; any other length closes the socket.
		if(lengthOfIV != inputCipher.getBlockSize()){
			socket.close();
			throw new NovaSocketException("Error while connection was initialized ");
		}
		byte[] ivBytes = new byte[lengthOfIV];
		dataInput.readFully(ivBytes);

		IvParameterSpec inputIV = new IvParameterSpec(ivBytes);		
		inputCipher.init(Cipher.DECRYPT_MODE, key, inputIV);	
		// Reading the confirmation byte through getInputStream caches that stream. Any ciphertext
		// the CipherInputStream has already buffered past this byte stays available to later
		// reads.
		if(getInputStream().read() != 234){
			socket.close();
			throw new NovaSocketException("Error while connection was initialized ");
		}

	}

	public OutputStream getOutputStream() throws IOException {
		// Created on the first call and cached, so every caller writes through one
		// CipherOutputStream over the running output cipher.
		if(outputStream == null){
			outputStream = new CipherOutputStream(socket.getOutputStream(), outputCipher);
		}
		return outputStream;
	}

	public InputStream getInputStream() throws IOException {
		if(inputStream == null){			
			// Cached for the same reason as the output stream, keeping decrypted bytes it has
			// buffered.
			inputStream = new CipherInputStream(socket.getInputStream(), inputCipher);
		}		
		return inputStream;
	}

	public void close() throws IOException{
		// Closing the socket also closes the streams underneath both cipher streams.
		socket.close();
	}

	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	public void setKeepAlive(boolean keepAlive) throws SocketException{
		socket.setKeepAlive(keepAlive);
	}

	public void setTcpNoDelay(boolean disabled) throws SocketException{
		socket.setTcpNoDelay(disabled);
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	@Override
	public String toString() {
		return Util.buildString("[NovaSocket]", socket.toString());
	}

	/**
	 * RSA public key handed to the wrapping cipher. The modulus comes from the system property
	 * c5.rsa.public when it is set and from the built-in decimal string otherwise; the exponent is
	 * F4, 65537.
	 */
	static class NovaPublicKey implements RSAPublicKey{


		private static final long serialVersionUID = 6505189513100558560L;
		private static final BigInteger modulus = new BigInteger(System.getProperty("c5.rsa.public", "20036169729392356525667099415786254894497542984813599185514675977857968942846262900681585258127250785755385922776696378555699232556261460276603653810776650654568592965569572161676948171308521961876393614795797056216492322294756740443922062757441449847598429189266506422904393615804981164042477684038354235280942366544309599636360085856350632052512988105235302032267714659933376748793768447087560493695685869220958299791887813509083900099983936838962085434937690496110309485487312783840446747445877711862680761202808569969302305732279271682660595205564279437261668314499365777012273728250030254280411197740798462051899"));
		/**
		 * The fixed encoded form is used only when the property is unset; with the property set,
		 * getEncoded returns null.
		 */
		private static byte[] encoded = System.getProperty("c5.rsa.public") != null ? null : new byte[]{48,-126,1,34,48,13,6,9,42,-122,72,-122,-9,13,1,1,1,5,0,3,-126,1,15,0,48,-126,1,10,2,-126,1,1,0,-102,-32,107,69,-28,42,32,-28,109,1,-58,-8,-30,82,-37,-73,-101,-20,83,50,-61,-63,37,116,23,40,-46,68,-2,-117,-11,70,-43,-55,-20,24,58,-123,93,6,56,3,11,-8,-10,-107,122,-93,-97,-115,-99,70,92,33,-118,-9,92,17,-111,-93,64,107,-26,72,10,90,-69,1,-65,28,36,31,-81,-90,78,-39,-126,-111,-30,-63,1,105,76,-85,67,47,117,36,94,59,45,-57,-54,-43,75,-21,127,-2,-74,-42,64,-73,98,-2,-4,-37,119,-33,102,46,106,36,30,58,-53,121,-39,-90,-25,104,2,-128,17,62,111,-103,-88,-7,-16,57,33,-113,-31,-18,36,-72,54,-25,25,114,-28,20,-51,75,-108,-96,80,-91,-30,-43,110,-74,99,7,-82,71,101,11,23,-116,120,27,102,-127,-114,-100,-112,121,-76,64,82,48,-8,125,54,-87,89,-26,87,-95,103,-102,60,100,45,-1,49,-71,-40,115,106,1,-111,-118,62,60,12,91,-76,-78,-107,-23,65,5,-13,-32,-7,104,81,26,-80,-115,-28,-20,66,85,-59,48,-109,-80,-53,59,-40,67,-45,-18,-86,81,126,-17,32,39,23,3,38,-47,44,-19,-83,-121,-91,61,-5,-5,-107,-34,52,78,92,-68,-22,114,82,83,-76,81,2,3,1,0,1};		 

		@Override
		public byte[] getEncoded() {
			return encoded;
		}

		@Override
		public BigInteger getModulus() {			
			return modulus;
		} 
		@Override
		public BigInteger getPublicExponent() {			
			return RSAKeyGenParameterSpec.F4;
		}   
		@Override
		public String getAlgorithm() {			
			return "RSA";
		}
		@Override
		public String getFormat() {			
			return "X.509";
		} 

	}




}
