package net.ixleria.mobilelibrary.behaviorcollect;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.ixleria.lib.net.BaseApplication;
import net.ixleria.mobilelibrary.utils.LogRoot;

/**
 * Buffers messages in a queue and appends them on a worker thread to a per-day file named
 * year_month_day.udd, where month and day are not zero-padded.
 */
public class UseageDataWriter
{

	private PrintWriter writer;
	private final static String useageBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.km/";
	private static int serializeVer = 2;
	/**
	 * The worker loop runs while this is false; dispose sets it back to true to end the thread.
	 */
	private volatile boolean isClosed = true;
	private boolean isAvailable = false;
	private Queue<UseageMsgBase> msgQueue;
	private Thread worker;


	public static UseageDataWriter createTodayWriter(String userId)
	{
		UseageDataWriter writer = new UseageDataWriter(userId);
		return writer;
	}

	private UseageDataWriter(String userId)
	{
		this.msgQueue = new ConcurrentLinkedQueue<UseageMsgBase>();
		try {
			this.writer = this.openOrCreateFile(userId);
			this.isClosed = false;
			enableAsyncRecordLoop();
		} catch (Exception ex) {
			LogRoot.getDebugLogger().error(ex);
			isAvailable = false;
			isClosed = true;
		}

	}

	public void dispose()
	{
		isClosed = true;
		if(worker != null)
		{
			worker.interrupt();
		}
		try
		{
			if(this.writer != null)
			{
				this.writer.flush();
				this.writer.close();
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Messages are only queued; they reach disk on the next worker pass, up to about 10 seconds
	 * later.
	 */
	public void writeMsg(UseageMsgBase msg)
	{
		if(isAvailable)
		{
			ReportContentWrapper finalMsg = new ReportContentWrapper(msg);
			msgQueue.offer(finalMsg);
		}
	}

	private void directWriteMsg(UseageMsgBase msg)
	{
		if(isAvailable)
		{
			String msgString = new String(msg.toBytes());
			writer.println(msgString);
		}

	}

	public void flush()
	{
		this.writer.flush();
	}

	private void enableAsyncRecordLoop()
	{
		worker = new Thread(new Runnable() {

			@Override
			public void run() {

				// Drains the queue and flushes under the writer's lock, then sleeps 10 seconds. Any
				// exception is logged and the loop keeps going.
				while( !isClosed)
				{
					try
					{
						synchronized (UseageDataWriter.this)
						{
							UseageMsgBase msg = null; 
							while(( msg = msgQueue.poll()) != null)
							{
								Thread.sleep(10);
								directWriteMsg(msg);
							}
							writer.flush();
						}
						Thread.sleep(10000);
					}
					catch (InterruptedException ex) 
					{
						LogRoot.getDebugLogger().error(ex);
					}
					catch (Exception ex) {
						LogRoot.getDebugLogger().error(ex);
					}

				}
			}
		});

		worker.start();
	}
	public synchronized List<File> getRecentRecords(int recentDays) throws IOException 
	{
		List<File> ret = new ArrayList<File>();
		int yearx = 0;
		int monthx = 0;
		int dayx = 0;

		File baseDirF = new File(useageBasePath);
		if (!baseDirF.exists() || !baseDirF.isDirectory()) 
		{
			baseDirF.mkdirs();
		}

		// start from tomorrow so the first step back lands on today
		Date today = new Date();
		// For example, if today is 5 March this starts at 6 March; step one gives 5 March and step
		// six gives 28 February.
		today.setDate(today.getDate() + 1);

		Date dayTime = today;

		// Runs recentDays times, so today and the recentDays - 1 days before it are checked.
		for (int i = 1; i <= recentDays; i++) 
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dayTime);
			calendar.add(Calendar.DATE, -1);
			dayTime = calendar.getTime(); 

			yearx = dayTime.getYear() + 1900;
			monthx = dayTime.getMonth() + 1;
			dayx = dayTime.getDate();
			String udName = yearx + "_" + monthx + "_" + dayx + ".udd";

			File file = new File(useageBasePath + udName);
			if(file.exists()) 
			{
				ret.add(file);
			}
		}

		return ret;
	}


	private synchronized PrintWriter openOrCreateFile(String userId) throws IOException
	{
		PrintWriter pwriter = null;
		File baseDirF = new File(useageBasePath);

		if (!baseDirF.exists()) 
		{
			baseDirF.mkdirs();
		}
		File udF = getTodayFile();
		// An existing file is appended to without a header, which keeps one header per file.
		if (udF.exists()) 
		{
			FileOutputStream fos = new FileOutputStream(udF, true);
			pwriter = new PrintWriter(fos);
			this.isAvailable = true;
		}
		else
		{
			// new file: write the header and device meta first
			FileOutputStream fos = new FileOutputStream(udF);
			pwriter = new PrintWriter(fos);
			UseageMsgBase fileHeader = Util.getFileHeader(serializeVer, System.currentTimeMillis());
			UseageMsgBase devMeta = Util.getDeviceMeta(BaseApplication.mImei, BaseApplication.mVersion, userId);
			this.isAvailable = true;
			// Set before directWriteMsg, which writes through this.writer.
			this.writer = pwriter;
			this.directWriteMsg(fileHeader);
			this.directWriteMsg(new ReportContentWrapper(devMeta));
			this.flush();
		}

		return pwriter;
	}

	/**
	 * Deletes an uploaded file and goes on writing in today's file, started anew if it was the one
	 * deleted. What was written to the file after the upload read it is carried over; the worker
	 * writes nothing meanwhile. A file that no longer starts with what was uploaded has been started
	 * anew since, by the answer to an earlier upload of it, and is kept.
	 */
	public synchronized void deleteUploaded(File file, String uploaded, String userId) throws IOException
	{
		String content = ReportAgent.readFile(file.getAbsolutePath());
		if (!content.startsWith(uploaded))
		{
			return;
		}
		String rest = content.substring(uploaded.length());
		file.delete();
		this.writer.close();
		this.writer = this.openOrCreateFile(userId);
		this.writer.print(rest);
		this.flush();
	}

	public File getTodayFile()
	{
		Date today = new Date();
		int year = today.getYear() + 1900;
		int month = today.getMonth() + 1;
		int day = today.getDate();

		String udName = year + "_" + month + "_" + day + ".udd";
		return new File(useageBasePath + udName);
	}

	public void deleteUnusedRecordsExcept(List<File> files)
	{
		File todayFile = getTodayFile();
		File baseDirF = new File(useageBasePath);
		if (baseDirF.exists() && baseDirF.isDirectory())
		{
			File[] allFiles = baseDirF.listFiles();
			// listFiles returns null on an I/O error, which would throw here. Everything in the
			// directory that is neither listed nor today's file is deleted.
			for (File f : allFiles)
			{
				if(!files.contains(f) && !todayFile.equals(f))
				{
					f.delete();
					LogRoot.getDebugLogger().info("deleted unused udd file..." + f.getAbsolutePath());
				}
			}
		}
	}
}
