/*
 * Loads icons from the classpath image folder, either directly as an ImageIcon or by first reading
 * the file through ImageIO. It can also build an icon from raw bytes.
 */
package com.fendetra.jws.app.ui;

import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImagesUtil {

	
	 String path = "/com/fendetra/jws/app/resource/images/";
	 
	 public ImageIcon createImageIcon(String filename,String description){
		return new ImageIcon(getClass().getResource(path+filename),description);
	 }
	 
	 /**
	  * Reads through ImageIO, which decodes BMP. On an IOException it prints the stack trace and
	  * returns null.
	  */
	 public Image createImageIconBmp(String filename){
		Image image = null ;
		try {
				image = ImageIO.read(getClass().getResource(path+filename));
		} catch (IOException e) {
				e.printStackTrace();
		}
		return image;
	 }
	 
	public ImageIcon createImageIconBmp(String filename,String description){
		Image image = createImageIconBmp(filename);
		return new ImageIcon(image,description);
	}
	 
	public ImageIcon createImageIcon(byte[] file, String description) {
	    	ImageIcon image = null;
	    	image = new ImageIcon(file, description);
	    	return image;
	    }
}
