/*
 * Declares the remote operations called through Java RMI, grouped into security, download, upload,
 * run and admin calls. Every method takes a user name, and the methods whose names start with
 * admin also take a password. RMI requires each method of a Remote interface to declare
 * RemoteException or a superclass of it. Methods that list only IOException or Exception meet
 * this, because RemoteException extends IOException.
 */
package ucl.robotran.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RobotranRmiIf extends Remote
{
	
	//security
	public int isElligible(String userName, String password) throws RemoteException;
	public Boolean isMultipleUsers(String userName) throws RemoteException, IOException, ClassNotFoundException, Exception;
	public boolean getToken(String userName) throws RemoteException;
	public void releaseToken(String userName) throws RemoteException;

	//download
	public void preRunHousekeeping(String userName) throws RemoteException;
	public void cleanServerDownloadFolder(String userName, String[] fileNamesToBeDeleted) throws RemoteException, IOException;
	public byte[] downloadFile(String userName, String fileName) throws RemoteException, IOException, FileNotFoundException;
	public String[] getDownloadableFileNames(String userName) throws RemoteException;

	//upload
	public void setMbsFile(String userName, String mbsFile) throws RemoteException;
	public void cleanUploadFolder(String userName) throws RemoteException, IOException;
	public String getServerSideUploadDirectory(String userName) throws RemoteException;
	/**
	 * The file content travels as one byte array, so the whole file is held in memory on both
	 * sides of the call.
	 */
	public void uploadFile(String userName, byte[] buf, String fileName) throws RemoteException, IOException, FileNotFoundException;
	public Boolean clearUploadDirectory(String userName) throws RemoteException;

	//run
	public void run(String userName) throws RemoteException, IOException;
	public byte[] getStdInput(String userName) throws IOException;
	public byte[] getStdError(String userName) throws IOException;
	public void close(String userName) throws IOException;
	public void clearStreamDirectory(String userName) throws RemoteException;
	
	//admin
	public UserVisibleProperties downloadAcl(String userName) throws ClassNotFoundException, IOException, Exception;
	public byte[] adminDownloadConfigFile(String userName, String password, String aFileName) throws IOException, ClassNotFoundException, Exception;
	public void adminUploadConfigFile(byte[] aBuffer, String userName, String password, String aFileName) throws IOException, ClassNotFoundException, Exception;
	public String[] adminGetConfigFiles(String userName, String password) throws IOException, ClassNotFoundException, Exception;
	public byte[] adminGetLog(String userName, String password, String logFileName) throws IOException, ClassNotFoundException, Exception;
	public void adminClearLog(String userName, String password, String logFileName) throws ClassNotFoundException, Exception;
	public String[] adminGetAccountNames(String admin_Name, String admin_Pwd) throws ClassNotFoundException, Exception;



}
