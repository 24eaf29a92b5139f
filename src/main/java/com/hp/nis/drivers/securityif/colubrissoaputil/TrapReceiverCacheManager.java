/*
 * Stores and loads one Vector per device as a Java-serialized file, named by the device string, in
 * the helper's config folder. Constructing it forces the helper to initialise. writeObject
 * replaces the file, readObject returns an empty Vector when there is no file, and deleteObject
 * removes the file.
 */
package com.hp.nis.drivers.securityif.colubrissoaputil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

public class TrapReceiverCacheManager {

	private String config;

   public TrapReceiverCacheManager() {
      ColubrisSOAPHelper.getInstance();
      config = ColubrisSOAPHelper.getConfigDir();
  }

   public void writeObject(String device, Vector tr) throws IOException
   {
       // The device string is used as the file name exactly as given.
       String fileName=new String(config+device);
       try{
          OutputStream file = new FileOutputStream(fileName);
          OutputStream buffer = new BufferedOutputStream(file);
          ObjectOutput output = new ObjectOutputStream(buffer);
          try
          {
             output.writeObject(tr);
          }
          finally
          {
             // Closing the outermost stream also closes the buffer and file streams. This runs
             // even if writing fails.
             output.close();
          }
       }catch(IOException ex){
          // Only the message is kept, so the original stack trace is lost.
          throw new IOException(ex.getMessage());
       }
    }

   public Vector readObject(String device) throws IOException
   {
       boolean exists;
       Vector tr;
       String fileName=new String(config+device);
       exists=(new File(fileName)).exists();
       // The empty Vector is returned when the file does not exist.
       tr= new Vector();
       if(exists){
        try
        {
          InputStream file = new FileInputStream(fileName);
          InputStream buffer = new BufferedInputStream(file);
          ObjectInput input = new ObjectInputStream (buffer);
          try
          {
             // A file that holds a different type throws ClassCastException, which the catches
             // below do not handle.
             tr = (Vector)input.readObject();
          }
          finally
          {
            input.close();
          }
        }
        catch(ClassNotFoundException ex){
            throw new IOException("class not found exception "+ex.getMessage());
        }
        catch(IOException ex){
            throw new IOException("IOException "+ex.getMessage());
        }
       }
       return(tr);

   }

   public  boolean deleteObject(String device) throws IOException
   {
       String fileName=new String(config+device);
       try{
          // Returns false if the file is absent or cannot be removed; any exception also ends in
          // false.
          return (new File(fileName)).delete();
          }
       catch(Exception e)
       {
       }
       return(false);

   }

}
