/*
 * Client-side implementation of RobotranRmiIf that passes each call on to a server-side
 * RobotranRmiIf and sends the username given at construction in place of whatever user argument
 * the caller supplies. Construction sets up a local download directory under the project folder,
 * and the JVM exits if that directory cannot be created or if no username is given. Upload methods
 * read local files into byte arrays and send them under the file's own name. Most download methods
 * fetch byte arrays and write them into the download directory through resolveInDownloadDir, which
 * rejects names that resolve outside it. Problems surface either as a RemoteException carrying the
 * cause or through warning.
 */
package ucl.robotran.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

import ucl.robotran.common.RobotranCommon;
import ucl.robotran.common.RobotranDirListFilter;
import ucl.robotran.common.RobotranRmiIf;
import ucl.robotran.common.UserVisibleProperties;

public class RobotranRmiClientImpl implements RobotranRmiIf
{
	/**
	 * Sent as the user on every call passed to the server; setUsername replaces it for all later
	 * calls.
	 */
	private String username = null;
	private RobotranRmiIf serverSide = null;
	/**
	 * Chooses how warning reports: "graphic" shows a dialog, and any other value prints to
	 * standard output.
	 */
	private String mode = "graphic";
	private String projectFolder = null;
	/**
	 * Base for every local write; resolveInDownloadDir reads it afresh on each call, so
	 * setDownloadDir takes effect immediately.
	 */
	private String downloadDir = null;
	/**
	 * Stays null when no administrator folder was configured, which makes adminUploadConfigFiles
	 * throw.
	 */
	private String clientSideAdminUploadFolder = null;
	
	/**
	 * Constructor
	 * 
	 * @param serverSide
	 * @param username
	 * @param projectFolder
	 * @param adminUploadFolder
	 */
	public RobotranRmiClientImpl ( RobotranRmiIf serverSide, String username, String projectFolder, String adminUploadFolder  )
	{					
		super( );
		
		this.serverSide = serverSide;
		this.projectFolder = projectFolder;
				
		// With projectFolder "/home/p" this is "/home/p/" followed by SYMBOLIC_DIR_NAME.
		downloadDir = this.projectFolder + "/" + RobotranCommon.SYMBOLIC_DIR_NAME;
		File temp = new File ( downloadDir );
		// mkdirs runs only when the directory is absent; if it fails, the process exits with
		// status 1, so later methods can assume the directory exists.
		if ( !temp.exists( ) && !temp.mkdirs( ) )
		{			
			try
			{
				// If getCanonicalPath throws, no dialog is shown, but the exit below still
				// happens.
				JOptionPane.showMessageDialog ( null, "client cannot create directory \n" + temp.getCanonicalPath( ) );
			}
			catch ( IOException ex )
			{

			}
			temp = null;
			System.gc( );
			System.runFinalization( );
			System.exit ( 1 );
		}		
				
		// An empty string is treated the same as null.
		clientSideAdminUploadFolder = ( adminUploadFolder == null || adminUploadFolder.equals( "") ) ? null : adminUploadFolder; 	
			
		this.username = username;
		// This check runs after the directory is created, so the directory may exist even when
		// construction then exits.
		if ( this.username == null )
		{
			System.out.println ( "user name is required" );
			System.exit ( 1 );
		}				
	}
	
	/**
	 * this method sets which mbs file is current
	 * from a gui perspective
	 */
	public void setMbsFile ( String ignore, String filename ) throws RemoteException
	{
		/*
		 * we ignore the username and use that provided
		 * on client startup.
		 */
		serverSide.setMbsFile ( username, filename );
	}
	
	/**
	 * The String argument is ignored here as in the other forwarding methods, and username is sent
	 * instead.
	 */
	public String getServerSideUploadDirectory ( String ignore ) throws RemoteException
	{		
		return serverSide.getServerSideUploadDirectory ( username );		
	}
	
	public void preRunHousekeeping ( String ignore ) throws RemoteException
	{		
		serverSide.preRunHousekeeping ( username );
	}
	
	public Boolean isMultipleUsers ( String ignore ) throws IOException, ClassNotFoundException, Exception
	{ 	
		return serverSide.isMultipleUsers ( username );
	}
	
	public boolean getToken ( String ignore ) throws RemoteException
	{		
		return serverSide.getToken( username );
	}
	
	public void releaseToken ( String ignore ) throws RemoteException
	{		
		serverSide.releaseToken ( username );		
	}
	
	/**
	 * @return the description of the cause if there is one, otherwise the message
	 */
	private String getThrowableCause ( Throwable throwable )
	{
		
		// An exception wrapping a FileNotFoundException yields the wrapped exception's toString;
		// with no cause the message is returned, which may be null.
		if ( throwable.getCause( ) != null )
		{
			return throwable.getCause( ).toString( );
		}
		return throwable.getMessage( );
	}
	
	/**
	 * @return the file with the given name inside the download directory
	 */
	private File resolveInDownloadDir ( String name ) throws IOException
	{
		// Both paths are canonicalized so ".." segments and symbolic links are resolved before the
		// comparison; for example, the name "../x" resolves to the parent directory and is
		// rejected.
		File base = new File ( downloadDir ).getCanonicalFile( );
		File target = new File ( base, name ).getCanonicalFile( );
		String basePath = base.getPath( );
		// The trailing separator stops a sibling such as "/dl2/f" from passing the prefix test
		// against base "/dl".
		if ( !basePath.endsWith( File.separator ) )
		{
			basePath = basePath + File.separator;
		}
		if ( !target.getPath( ).startsWith( basePath ) )
		{
			throw new IOException ( "file " + name + " is outside " + base.getPath( ) );
		}
		return target;
	}
	
	public void adminDownloadConfigFiles ( String password ) throws IOException, ClassNotFoundException, Exception
	{		
		// A null list means there is nothing to download.
		String [] files = adminGetConfigFiles ( null, password );
		if ( files == null )
		{
			return;
		}
		
		/*
		 * download each file
		 */
		BufferedOutputStream output = null;
		for ( String file : files )
		{
			// A null result for one name writes no file and the loop moves on.
			byte [] contents = adminDownloadConfigFile ( file, null, password );
			if ( contents != null )
			{
				try
				{
					// A rejected name or failed write ends the whole loop with a RemoteException,
					// so later files are not fetched.
					output = new BufferedOutputStream ( new FileOutputStream ( resolveInDownloadDir ( file ) ) );
					output.write ( contents );
					output.close( );
					output = null;
				}				
				catch ( Exception exception )
				{
					throw new RemoteException ( "Problem while uploading file " + downloadDir + "/" + file + " : " + getThrowableCause ( exception ) );
				}
				finally
				{
					// The stream is closed here only when the write failed before its own close;
					// errors while closing are ignored.
					if ( output != null )
					{
						try
						{
							output.close( );
						}
						catch ( IOException ioException )
						{
							output = null;
						}
					}
				}
			}
			contents = null;
		}
	}
	
	public byte[] adminDownloadConfigFile ( String filename, String ignore, String password ) throws IOException, ClassNotFoundException, Exception
	{		
		// The server takes the arguments in the order user, password, filename.
		return serverSide.adminDownloadConfigFile ( username, password, filename );
	}
	
	public void adminUploadConfigFiles ( String password ) throws IOException, ClassNotFoundException, Exception
	{		
		/*
		 * loads every config file of the admin upload folder
		 * into memory and sends it to the server
		 */
		if ( clientSideAdminUploadFolder == null )
		{			
			throw new IOException ( "You haven't configured any Administrator upload folder" );						
		}
		
		File configDirectory = new File ( clientSideAdminUploadFolder );
		// RobotranDirListFilter decides which names are listed; list returns null when the path is
		// not a readable directory, and the method then returns silently.
		String [] filenames = configDirectory.list( new RobotranDirListFilter() );
		configDirectory = null;
		if ( filenames == null )
		{
			return;
		}		
		File file = null;		
		BufferedInputStream inputStream = null;		
		byte [] contents = null;

		for ( String filename : filenames )
		{
			// The path is built with "/" as the separator.
			file = new File ( clientSideAdminUploadFolder + "/" + filename );
			if ( file.exists( ) )
			{
				inputStream = null;
				try
				{
					inputStream = new BufferedInputStream ( new FileInputStream ( file.getCanonicalPath( ) ) );					
					// The buffer is sized to the file's length, cast to int.
					contents = new byte [ (int) file.length() ];
					inputStream.read( contents );
					// The user argument given here is not used; adminUploadConfigFile sends
					// username.
					adminUploadConfigFile ( contents, filename, username, password );
					inputStream.close( );
					inputStream = null;
				}				
				catch ( Exception exception )
				{
					// The first failing file aborts the remaining uploads.
					throw new RemoteException ( "Problem while uploading file " + file.getCanonicalPath( ) + " : " + getThrowableCause ( exception ) );
				}
				finally
				{
					if ( inputStream != null )
					{
						try
						{
							inputStream.close( );
						}
						catch ( IOException ioException )
						{
							inputStream = null;
						}
					}
				}			
			}
			file = null;			
		}				
	}
	
	public void adminUploadConfigFile ( byte [] file, String filename, String user, String password ) throws IOException, ClassNotFoundException, Exception
	{
		// The arguments are reordered to the server's order: contents, user, password, filename.
		serverSide.adminUploadConfigFile ( file, username, password, filename );
	}
	
	public String [] adminGetConfigFiles ( String ignore, String password ) throws IOException, ClassNotFoundException, Exception
	{
		return serverSide.adminGetConfigFiles( username, password );
	}
	
	public UserVisibleProperties downloadAcl ( String ignore ) throws ClassNotFoundException, IOException, Exception
	{
		UserVisibleProperties user = serverSide.downloadAcl( username );
		if ( user != null )
		{		
			// When an ACL is returned, a local copy is also written under STD_ACL_NAME in the
			// download directory.
			user.writeToFile ( downloadDir + "/" + RobotranCommon.STD_ACL_NAME );
		}
		return user;
	}
	
	public byte [] adminGetLog ( String ignore, String password, String logFileName ) throws IOException, ClassNotFoundException, Exception
	{
		return null;
	}
	
	public void adminClearLog ( String ignore, String password, String logFileName ) throws ClassNotFoundException, Exception
	{				
	}
	
	public String [] adminGetAccountNames ( String ignore, String password ) throws ClassNotFoundException, Exception
	{		
		return serverSide.adminGetAccountNames( username, password );
	}

	/**
	 * @param folderPath, the absolute path to the folder to load
	 */
	public String autoUpload ( String folderPath ) throws RemoteException, IOException
	{				
		File f = new File ( folderPath );
		// Bad input is reported as the returned message rather than thrown.
		if ( ! f.isDirectory( ) )
		{
			return ( folderPath + " is not a valid directory" );
		}
		f = null;
		// listFiles returns null on an I/O error; this case, like an empty folder, returns the "is
		// empty" message.
		File [ ] children = ( new File ( folderPath ) ).listFiles( );		
		if ( children == null || children.length == 0 )
		{
			return ( folderPath + " is empty" );				
		}					
		byte [ ] temp = null;
		BufferedInputStream inputStream = null;
		
		/*
		 * dont look inside sub-directories
		 */				
		for ( File child : children )
		{
			if ( child.isDirectory ( ) )
			{
				continue;
			}			
			try
			{
				// These bytes are not what gets sent: uploadFile overwrites its contents argument
				// and reads the file again from the canonical path.
				temp = new byte [ (int) child.length () ];
				inputStream = new BufferedInputStream ( new FileInputStream ( child.getCanonicalPath() ) );
				inputStream.read( temp, 0, temp.length );
				inputStream.close( );
				inputStream = null;
				// The server receives only the file's last path component as its name.
				uploadFile ( null, temp, child.getCanonicalPath ( ) );
				
			}
			catch ( Exception exception )
			{
				// The first failing file aborts the rest of the folder.
				throw new RemoteException ( "Problem while uploading file " + child.getCanonicalPath() + " : " + getThrowableCause ( exception ) );
			}
			finally
			{
				if ( inputStream != null )
				{
					try
					{
						inputStream.close( );
					}
					catch ( IOException ioException )
					{
						inputStream = null;
					}
				}
			}
		}
		
		/*
		 * 0 length string means done and dusted
		 */
		return "";
	}
	
	public void autoRun () throws RemoteException, IOException
	{
		// run ignores its argument and sends username.
		run( null );
	}
	
	/**
	 * Fetches every file the server lists as downloadable, then the server's standard output and
	 * error captures.
	 */
	public void autoDownload ( String ignore ) throws RemoteException, IOException
	{	
		/*
		 * step 1: download the files
		 */
		String [] temp = getDownloadableFileNames ( null );
		if ( temp == null )
		{
			return;
		}
								
		/*
		 * download each file 
		 * this could be big...
		 */
		BufferedOutputStream output = null;
		File f = null;
		for ( int i = 0, size = temp.length; i < size; i++ )
		{
			// Each file is held entirely in memory before it is written.
			byte [] tempArray = downloadFile ( null, temp [ i ] );
						
			// Used only to build the error message.
			f = new File ( downloadDir + "/" + temp [ i ] );
			output = null;
			try
			{
				output = new BufferedOutputStream ( new FileOutputStream ( resolveInDownloadDir ( temp [ i ] ) ) );
				output.write ( tempArray );
				output.close( );
				output = null;
			}
			catch ( Exception exception )
			{
				throw new RemoteException ( "Problem while uploading file " + f.getCanonicalPath() + " : " + getThrowableCause ( exception ) );
			}
			finally
			{
				if ( output != null )
				{
					try
					{
						output.close();
					}
					catch ( IOException ex )
					{
						output = null;
					}
				}
			}
			tempArray =  null;
		}		
		temp = null;
		
		// Bytes from getStdInput are saved as STD_OUT_NAME; a null or empty result writes nothing
		// and leaves any earlier file untouched.
		byte [] stdTemp = getStdInput ( null );
		if ( stdTemp != null && stdTemp.length > 0 )
		{
			// These fixed names skip resolveInDownloadDir, and a write failure propagates as an
			// unwrapped IOException.
			output = new BufferedOutputStream ( new FileOutputStream ( downloadDir + "/" + RobotranCommon.STD_OUT_NAME ) );
			try
			{
				output.write ( stdTemp );
			}
			finally
			{
				output.close( );
			}
		}
		stdTemp = null;		
	    stdTemp = getStdError ( null );
		if ( stdTemp != null && stdTemp.length > 0 )
		{
			output = new BufferedOutputStream ( new FileOutputStream ( downloadDir + "/" + RobotranCommon.STD_ERR_NAME ) );
			try
			{
				output.write ( stdTemp );
			}
			finally
			{
				output.close( );
			}
		}		
		stdTemp = null;
	}
	
	public RobotranRmiIf getRmiServer( )
	{
		return serverSide;
	}
	
	public void connect() 
	{	
	
	}
	
	public void run ( String ignore ) throws RemoteException, IOException
	{				
		serverSide.run( username );		
	}
	
	public void close( String ignore ) throws IOException
	{
		serverSide.close ( username );		
	}
	
	public byte[] getStdInput ( String ignore ) throws IOException
	{
		return serverSide.getStdInput( username );
	}
	
	public byte[] getStdError ( String ignore ) throws IOException
	{
		return serverSide.getStdError( username );
	}
	
	public Boolean clearUploadDirectory ( String ignore ) throws RemoteException
	{
		// A false result from the server becomes a user warning plus Boolean.FALSE rather than an
		// exception.
		if ( serverSide.clearUploadDirectory ( username ) == false )
		{			
			warning ( "Problem encountered while clearing up the upload directory on the server" );
			return Boolean.FALSE;
		}		
		return Boolean.TRUE;
	}

	public void uploadThenRun ( String [] filePath ) throws RemoteException, IOException
	{		
	    if ( filePath == null || filePath.length == 0 )
	    {
	    	return;
	    }
	    
	    // The stream directory is cleared before any upload; if an upload then throws, run is
	    // never reached.
	    serverSide.clearStreamDirectory ( username );
	    
	    for ( String file : filePath )
		{
	    	// Null contents are fine because uploadFile reads the file itself.
	    	uploadFile ( username, null, file );
		}
	    
	    run ( username );
	}
	
	/**
	 * reads the file at filePath and sends its contents to the server
	 */
	public void uploadFile ( String ignore, byte [] contents, String filePath ) throws RemoteException
	{		
		BufferedInputStream inputStream = null;
		try
		{			
			File temp = new File ( filePath );
			// A missing file has length 0, and the FileInputStream constructor then throws, which
			// is wrapped below.
			contents = new byte [ (int) temp.length() ];
			inputStream = new BufferedInputStream	( new FileInputStream( filePath ) );
			inputStream.read ( contents, 0, contents.length );
			inputStream.close( );
			inputStream = null;			
			// Only the name is sent, so "/a/b/model.mbs" arrives as "model.mbs" and same-named
			// files from different folders share one server name.
			serverSide.uploadFile ( username, contents, temp.getName() );
			temp = null;
		}			
		catch ( Exception exception )
		{								
			// Server-side failures are wrapped here as well, with their cause text.
			throw new RemoteException ( "Problem while uploading file " + filePath + " : " + getThrowableCause ( exception ) );
		}				
		finally
		{
			if ( inputStream != null )
			{
				try
				{
					inputStream.close( );
				}
				catch ( IOException ioException )
				{
					inputStream = null;
				}
			}
		}
	}
	
	public void goDownload ( String ignore, String [] filePath ) throws RemoteException
	{		
		if ( filePath == null || filePath.length == 0 )
		{
			return;
		}
		
		/*
		 * for each file download
		 */
		byte [] contents = null;
		BufferedOutputStream output = null;
		try
		{
			// Unlike the other download loops, a failing file only warns and the loop continues
			// with the next one.
			for ( int i = 0; i < filePath.length; i++ )
			{
				try
				{
					// RemoteException extends IOException, so a server failure for one file is
					// also caught and warned about below.
					contents = downloadFile ( username, filePath[ i ] );										
					output = new BufferedOutputStream ( new FileOutputStream ( resolveInDownloadDir ( filePath [ i ] ) ) );
					output.write ( contents );
					output.close( );
					output = null;
				}										
				catch ( IOException ioException )
				{										
					warning ( "problem writing file " + downloadDir + "/" + filePath[ i ] );					
					// the stream of the failed file is closed before the next file's
					if ( output != null )
					{
						try
						{
							output.close( );
						}
						catch ( IOException exception )
						{
						}
						output = null;
					}
				}		
			}
		}
		finally
		{			
			// Reached with an open stream only on an unchecked exception, such as write being
			// given null contents.
			if ( output != null )
			{
				try
				{
					output.close();
				}
				catch ( IOException exception )
				{
					output = null;
				}
			}
		}		
	}
	
	public void cleanServerDownloadFolder ( String ignore, String [] filePath ) throws RemoteException, IOException
	{		
		serverSide.cleanServerDownloadFolder( username, filePath );
	}
	
	public void cleanUploadFolder ( String ignore ) throws RemoteException, IOException
	{				
		serverSide.cleanUploadFolder( username );
	}
	public void clearStreamDirectory ( String ignore ) throws RemoteException
	{		
		serverSide.clearStreamDirectory ( username );
	}
	
	public String [] getDownloadableFileNames ( String ignore ) throws RemoteException
	{		
		return serverSide.getDownloadableFileNames ( username );		
	}
	
	public byte [] downloadFile ( String ignore, String fileName ) throws RemoteException, IOException, FileNotFoundException
	{		
		return serverSide.downloadFile ( username, fileName );
	}
		
	private void warning ( String s )
	{		
		// The comparison is case-sensitive, so "Graphic" prints to standard output.
		if ( mode.equals( "graphic" ) )
		{
			JOptionPane.showMessageDialog( null, s );
		}				
		else
		{
			System.out.println ( s );
		}
	}

	public int isElligible ( String ignore, String password ) throws RemoteException
	{			
		// The server's int result is returned unchanged.
		return serverSide.isElligible( username, password );		
	}
	
	public String getUsername( ) 
	{
		return username;
	}
	
	public void setUsername( String username ) 
	{
		// The constructor's null check is not applied again here.
		this.username = username;
	}

	public String getMode( ) 
	{
		return mode;
	}
	
	public void setMode( String mode )
	{
		this.mode = mode;
	}

	public String getDownloadDir( )
	{
		return downloadDir;
	}

	public void setDownloadDir( String downloadDir ) 
	{
		// The new directory is neither created nor checked; later writes go there directly.
		this.downloadDir = downloadDir;
	}
}
