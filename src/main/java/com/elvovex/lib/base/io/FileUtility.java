package com.elvovex.lib.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * A file utility implementing commonly used file functions.
 */
public final class FileUtility {
  
  /** Constructor (prevent instantiation outside the class). **/
  private FileUtility(){ }

  /**
   * Copies a file from the source name to the target name. The transfer operation stops
   * as soon as an exception occurs!
   */
  public static void copyFile(File source, File target) throws Exception {
    try {
      if (!target.exists()){
        // FileOutputStream would create the file anyway; this call only matters if creation must
        // happen before the source is opened.
        target.createNewFile();      
      }
      FileInputStream fis  = new FileInputStream(source);
      FileOutputStream fos = new FileOutputStream(target);
      FileChannel in = fis.getChannel(), out = fos.getChannel();
      try {
        long fileSize = source.length();
        long offset = 0;
        // Transfers are capped at 64 KiB per call, and a call may move fewer bytes than requested,
        // so the loop advances by the count actually done.
        long chunkSize = Math.min(FILE_SIZE_COPY_BUFFER, fileSize);  
        // The do-while runs once even for an empty source; transferring zero bytes then leaves
        // fileSize at 0 and ends the loop.
        do {
          long doneCount = in.transferTo(offset, chunkSize, out);
          offset += doneCount;
          // If the source shrinks during the copy, transferTo can keep returning 0 while fileSize
          // stays positive, and the loop does not end.
          fileSize -= doneCount;
        } while (fileSize > 0);
      } finally {
        // close streams
        try { in.close();} catch (IOException e){}
        try { out.close();} catch (IOException e){}
        try { fis.close();} catch (IOException e){}
        try { fos.close();} catch (IOException e){}
      }
    } catch (Exception e){
      // Any failure, including one from the close-safe finally block above, is rewrapped with both
      // paths and the original exception text, but not its stack trace.
      throw new Exception("Error Copying File: "+source+" > "+target+" ("+e+")");
    }
  }
  
  /**
   * Copies a directory (and all subdirectories and files) from a source directory to a target directory.
   * The source directory must exist and the target directory will be created if needed. In other words,
   * the target directory's parent directory must exist.<br>
   * <br>
   * If any operation fails, the whole operation will be aborted and an exception will be thrown. Note
   * that at that point of time, the target directory may already have been partially modified.
   *
   * @param sourceDir        a directory to copy from.
   * @param targetDir        a target directory.
   */
  public static void copyDirectory(File sourceDir, File targetDir) throws Exception {
    // mkdir creates only the last path element, so the target's parent must already exist; its
    // result is not checked, so a failure shows up later as file copy errors.
    if (!targetDir.exists()){
      // make sure the destination directory exists
      targetDir.mkdir();
    }
     
    // listFiles returns null when the source is not a listable directory, and the loop then throws
    // a NullPointerException.
    File[] children = sourceDir.listFiles();
    for (File sourceChild : children){
      String name = sourceChild.getName();
      File destChild = new File(targetDir, name);
      if (sourceChild.isDirectory()){
        // recursive copy
        copyDirectory(sourceChild, destChild);
      } else {
        // +++ Copy the file.
        copyFile(sourceChild, destChild);
      }
    }
  }
  
  /**
   * Copies a directory (and all subdirectories and files) from a source directory to a target directory.
   * The source directory must exist and the target directory will be created if needed. In other words,
   * the target directory's parent directory must exist.<br>
   * <br>
   * Any operation will be attempted and errors will be accumulated. Errors must be evaluated in order
   * to find out if the operation was successful.
   *
   * @param sourceDir the directory to copy from.
   * @param targetDir a target directory.
   * @param errors a list where errors can be added to.
   */
  public static void copyDirectory(File sourceDir, File targetDir, List<String> errors){
    if (!targetDir.exists()){
      // make sure the destination directory exists
      targetDir.mkdir();
    }

    // Unlike the throwing variant, a null listing is recorded and copying continues with the
    // remaining entries.
    File[] children = sourceDir.listFiles();
    if (children != null){
      for (File sourceChild : children){
        String name = sourceChild.getName();
        File destChild = new File(targetDir, name);
        if (sourceChild.isDirectory()){
          // recursive copy
          copyDirectory(sourceChild, destChild, errors);
        } else {
          try {
            // +++ Copy the file.
            copyFile(sourceChild, destChild);
          } catch (Exception e){
            // The message repeats the paths already held in the exception text from copyFile.
            errors.add("Error Copying File: "+sourceChild+" > "+destChild+" ("+e+")");
          }
        }
      }
    } else {
      // serious error: the source could not be listed!
      errors.add("Error Copying Directory: "+sourceDir);
    }
  }
  
  /**
   * Deletes all the files in a directory.<p>
   * 
   * @param dir directory
   * @return true if all files have been deleted
   * @throws Exception if an error occurs
   */
  public static boolean deleteContents(File dir) throws Exception {
    if (dir.isDirectory()) {        
      boolean allDeleted = true;                        
      // A null listing here throws a NullPointerException instead of returning false.
      for (File child : dir.listFiles()){
        if (!delete(child)){
          allDeleted = false;
        }
      }     
      // The result is false if any child failed to delete, and the directory itself is kept.
      return allDeleted;
    } else {
      // probably doesn't exist or whatever 
      return false;   
    }      
  }
  
  /**
   * Deletes all the files in a directory.<p>
   * 
   * @param dir directory
   * @param errors a list where errors can be added to
   * @return true if all files have been deleted
   */
  public static boolean deleteContents(File dir, List<String> errors){
    if (dir.isDirectory()){
      boolean allDeleted = true;                        
      File[] childFiles = dir.listFiles();
      if (childFiles != null){
        for (File child : childFiles){
          if (!delete(child, errors)){
            allDeleted = false;
          }
        }
      } else {
        // An unlistable directory leaves allDeleted true, so callers must check errors as well as
        // the result.
        errors.add("Error Deleting Directory: "+dir);
      }
      return allDeleted;
    } else {
      // probably doesn't exist or whatever
      return false;
    }      
  }
  
  /**
   * Deletes a file or directory.<p>
   * 
   * @param resource file or directory
   * @return true if the resource was deleted successfully
   * @throws Exception if an error occurs
   */
  public static boolean delete(File resource) throws Exception {
    try {
      if (resource.isDirectory()) {
        // Children are deleted first because File.delete removes only empty directories; child
        // results are ignored, so a leftover child shows up as this delete returning false.
        for (File child : resource.listFiles()){        
          delete(child);
        }
      }
      return resource.delete();
    } catch (Exception e){
      throw new Exception ("Error Deleting Resource: "+resource+" ("+e+")");
    }
  }
  
  /**
   * Deletes a file or directory.
   *
   * @param resource a file or directory
   * @param errors a list where errors can be added to
   * @return true if the resource was deleted successfully
   */
  public static boolean delete(File resource, List<String> errors){
    boolean deleted = false;
    if (resource.isDirectory()){
      File[] childFiles = resource.listFiles();
      if (childFiles != null){
        for (File child : childFiles){
          // Failures of children are not tracked separately; they surface as the parent delete
          // returning false.
          delete(child, errors);
        }
      } else {
        errors.add("Error Deleting Directory: "+resource);
      }
    }
    try {
      deleted = resource.delete();
    } catch (Exception e){
      errors.add("Error Deleting Resource: "+resource+" ("+e+")");
    }
    return deleted;
  }

  // - copying -----------------------------------------------------------------
  
  private static final int FILE_SIZE_COPY_BUFFER = 64*1024;
  
}
