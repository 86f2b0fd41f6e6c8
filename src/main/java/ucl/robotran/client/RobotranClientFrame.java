package ucl.robotran.client;

import java.awt.Point;

/**
 * The frame that opens the upload panel and the download dialog : RobotranRmiClient and
 * AdminMain. Only the members that UploadElements and DownloadElements call.
 */
public interface RobotranClientFrame {

	// - upload panel
	public void uploadThenRun(String[] paths);

	public void cleanUploadFolder();

	// - download dialog
	public void downloadDialogVisibility(Boolean visibility);

	public void goDownload();

	public void deleteSelectedDownloadItems();

	// - placement of the download dialog
	public Point getLocation();

	public int getWidth();

	public int getHeight();
}
