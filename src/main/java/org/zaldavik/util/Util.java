/*
 * Stateless static helpers: choosing a working directory, guessing the operating system, copying,
 * deleting and moving files and folder trees, picking a host name from the network interfaces, and
 * building or filtering strings. The internal working directory relies on
 * Connect_Five_AndroidActivity.getInstance() returning the running activity.
 */
package org.zaldavik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;

public final class Util {

	public enum OperatingSystems{
		Windows,Mac,Linux,Solaris
	}

	public static File getWorkingDirectory(String applicationName,boolean internal) {
		if(internal){
			// Internal storage is the app's private files directory, reached through the activity
			// singleton.
			return Connect_Five_AndroidActivity.getInstance().getApplicationContext().getFilesDir();			
		}else{
			// Otherwise a fixed user folder under the JVM's temporary directory is used.
			return new File(System.getProperty("java.io.tmpdir")+File.separator + "Android" + File.separator + "data"+ File.separator + "org.zaldavik.connect5" + File.separator + "user");			

		}
	}
	public static File getWorkingDirectory(String applicationName) {
		return getWorkingDirectory(applicationName,true);
	}

	public static OperatingSystems getCurrentOS() {
		// Locale.US keeps lowercasing independent of the default locale, for example the Turkish
		// dotless i. The checks run in order, the first match wins, and an unrecognized name falls
		// back to Windows.
		String s = System.getProperty("os.name").toLowerCase(Locale.US);
		if (s.contains("win")){
			return OperatingSystems.Windows;}
		if (s.contains("mac")){
			return OperatingSystems.Mac;}
		if (s.contains("linux")){
			return OperatingSystems.Linux;}
		if (s.contains("sola")){
			return OperatingSystems.Solaris;
		}
		return OperatingSystems.Windows;
	}

	/**
	 * Eine datei von einen ort auf einen anderen ort kopieren.
	 * @param from	Datei welche kopiert werden soll
	 * @param to	Ort wohin die Datei kopiert wird
	 */
	public static void copyFile(File from,File to) throws IOException{
		// The target is created or overwritten, and try-with-resources closes both streams even
		// when a read or write fails.
		try (FileInputStream fis  = new FileInputStream(from);
			FileOutputStream fos = new FileOutputStream(to)) {
			byte[] buf = new byte[4096];
			int i;
			while((i=fis.read(buf))!=-1) 
				fos.write(buf, 0, i);
		}
	}

	/**
	 * Einen ganzen Ordner kopieren
	 * @param src
	 * @param dest
	 */
	public static void copyFolder(File src, File dest) throws IOException{

		if(!dest.exists()){
			// mkdirs also creates missing parent folders; its result is not checked.
			dest.mkdirs();
		}

		// src must be a readable directory; otherwise listFiles returns null and this loop throws
		// NullPointerException.
		for(File f : src.listFiles()){
			if(f.isDirectory()){
				copyFolder(f,new File(dest.getAbsolutePath()+File.separator+f.getName()+File.separator));
			}else{
				copyFile(f,new File(dest,f.getName()));
			}
		}
	}

	/**
	 * Einen ganzen Ordner löschen
	 * @param src
	 */
	public static void deleteFolder(File src){
		// Children are deleted before their parent because File.delete removes only empty
		// directories; failed deletes are ignored.
		for(File f : src.listFiles()){
			 if(f.isDirectory()) {
				 deleteFolder(f);
				 }else{
				 f.delete();
			 }			
		}
		src.delete();
	}
	
	/**
	 * Einen ganzen Ordner verschieben
	 * @param src
	 * @param dest
	 */
	public static void moveFolder(File src, File dest){

	for(File f: src.listFiles()){
		if(f.isDirectory()) {
			// The contents of a subdirectory are moved first, into the folder of the same name
			// under dest.
			moveFolder(f,new File(dest.getAbsolutePath(), f.getName()));
			}
		// An existing entry of the same name is deleted so renameTo can take its place; delete
		// does not remove a non-empty directory.
		if(new File(dest, f.getName()).exists())new File(dest, f.getName()).delete();
		
		f.renameTo(new File(dest, f.getName()));
	}
	
	}
	public static String getLocalHostName(){
		try{
			HashMap<String,Integer> hostHashMap = new HashMap<String,Integer>();
			Enumeration<NetworkInterface> ifaces;
			ifaces = NetworkInterface.getNetworkInterfaces();		
			while(ifaces.hasMoreElements()){
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
				while(iaddresses.hasMoreElements()){
					InetAddress iaddress = iaddresses.nextElement();		    	
					// Each address's canonical name is counted, so a name shared by several
					// addresses scores higher.
					String host = iaddress.getCanonicalHostName();
					if(hostHashMap.containsKey(host)){
						hostHashMap.put(host,hostHashMap.get(host)+1);
					}else{hostHashMap.put(host,1);}    		    	
				}
			}
			int maximum = 0;
			Iterator<String> iter = hostHashMap.keySet().iterator();
			String numHost = "";
			// Keeps the name with the highest count: names A, A and B give A. Ties go to whichever
			// name the HashMap yields first, and no addresses give the empty string.
			while(iter.hasNext()){
				String host = iter.next();
				int num = hostHashMap.get(host);
				if(num > maximum){
					maximum = num;
					numHost = host;
				}
			}
			return numHost;		
		}catch(Exception ex){
		// Any failure while querying interfaces or names yields the empty string.
		return "";
		}

	}

	public static String buildString(Object... args) {			
		StringBuilder sb = new StringBuilder();
		// append(Object) writes a null argument as "null".
		for(Object obj:args)sb.append(obj);			
		return sb.toString();
	}
	public static void sleep(int milliseconds){
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// keeps the interrupt for the caller, which may be asked to stop
			Thread.currentThread().interrupt();
		}
	}
	public static void showTrace(){
		System.out.println("SHOW TRACE");
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		// Starts at index 1 to skip the frame of getStackTrace itself.
		for(int i = 1;i<stackTraceElements.length;i++)
			System.out.println("     "+stackTraceElements[i]);
	}
	public static String removeNonASCII(String text) {
		StringBuilder stringBuilder = new StringBuilder();
		for(char c:text.toCharArray()){
			// Keeps only chars below 0x80; a character outside the Basic Multilingual Plane loses
			// both surrogate halves.
			if(c < 0x80)stringBuilder.append(c);
		}
		return stringBuilder.toString();
	}
	public static String removeControllChars(String text) {
		StringBuilder stringBuilder = new StringBuilder();
		for(char c:text.toCharArray()){
			// Keeps only printable ASCII, 0x20 to 0x7E, so tabs, newlines, DEL and all non-ASCII
			// chars are dropped.
			if(c > 0x1F && c < 0x7f)stringBuilder.append(c);				
		}
		return stringBuilder.toString();
	}










}
