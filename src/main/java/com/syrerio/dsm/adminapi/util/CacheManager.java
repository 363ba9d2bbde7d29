package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.session.ServerInfo;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.InputSource;

/**
 * <p>
 * Maintains the cache directory with server command files. When a command file is requested and not found in the cache, it is fetched
 * from the server and written out to the cache directory.
 * </p>
 * 
 */

public class CacheManager implements RC
{
    private static final APILogger logger = APILogger.getLogger(APILogGroups.API_CACHE);

    private static final String GET_CMD_FILE = "getfile dsmcmd.xml"; //$NON-NLS-1$
    private static final String CSH_MGT_FILENAME = "cache_mgt";
    private static final String CACHE_DIRECTORY_NAME = "CmdFileCache";
    /**
     * This value is kept distinct from -1, which ReadMgtFile uses when the management file could
     * not be read.
     */
    private static final int CACHE_NEVER_CLEARED = -5;
    private static final int EXPIRE_DAYS_DEFAULT = 120;
    private static final String USE_CACHE = "use.cache";

    /** Path to where we save our files. */
    private String _path = "."; //$NON-NLS-1$
    /** Number of days after which cached files expire. */
    private int _expireDays = -1;
    /** Does the user want us to use the cache? */
    private boolean _useCache;

    /**
     * Initializes the cache manager to use the cache directory below the given path, creating it if needed, and expires files in the
     * cache that are older than the expiration timeframe.
     */

    public CacheManager(String path)
    {
        String method = "CacheManager"; //$NON-NLS-1$

        // _path is built even when path is null. In that case no directory is created, _useCache
        // stays false and no expiry runs.
        _path = path + File.separator + CACHE_DIRECTORY_NAME;
        _expireDays = EXPIRE_DAYS_DEFAULT;
        logger.text(this, method, "cache _path: " + _path); //$NON-NLS-1$

        if (path != null)
        {
            File cPath = new File(_path);

            if (!cPath.exists())
            {
                logger.text(this, method, "The cache path is " + path + "does not exist, attempting to create."); //$NON-NLS-1$ //$NON-NLS-2$
                if (!cPath.mkdirs())
                {
                    logger.text(this, method, "The cache path is " + path + "does not exist, attempting to create."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            /** Check for the option. If it's not explicitly set to no or false, we will cache. */
            String opt = Options.getOption(USE_CACHE);

            // Only "no" or "false", in any case, disables the cache; an unset option or any other
            // value enables it.
            if (opt != null && (opt.equalsIgnoreCase("no") || opt.equalsIgnoreCase("false"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                logger.text(this, method, "Cache manager is disabled by option."); //$NON-NLS-1$
                _useCache = false;
            }
            else
                _useCache = true;

            ExpireCache();

        }
    }

    public String getPath()
    {
        // This cuts the CACHE_DIRECTORY_NAME added by the constructor and the separator before it,
        // so it gives back the folder that was passed in.
        return _path.substring(0, _path.lastIndexOf(CACHE_DIRECTORY_NAME) - 1);
    }

    /**
     * <p>
     * synchronized wrapper around getCommandDocumentStr. Only one thread at a time is allowed into this section of code.
     * </p>
     *
     * @param sess
     *            DsmSession.
     *
     * @return An {@link InputSource}, or null if no command document could be obtained.
     */
    public synchronized InputSource getCommandDocument(DsmSessionHandler sess)
    {
        String doc = getCommandDocumentStr(sess);

        // The string is wrapped in a reader over its characters. A null document is passed on as
        // null.
        if (doc != null)
            return new InputSource(new CharArrayReader(doc.toCharArray()));

        return null;

    }

    /**
     * <p>
     * Fetches the command file document for the server's platform, version, release, level and sublevel. If the file is not cached, it
     * will be fetched from the server and saved to the cache.
     * </p>
     * 
     * @param sess
     *            DsmSession.
     *
     * @return The command document, or null if it could not be obtained.
     */
    public synchronized String getCommandDocumentStr(DsmSessionHandler sess)
    {
        String method = "getCommandDocumentStr"; //$NON-NLS-1$
        StringBuffer filename = new StringBuffer(_path);
        String cmdDoc = null;
        ServerInfo info = sess.getServerInfo();

        // build file name to check the cache
        filename.append(File.separator);

        // This builds a name such as aix_5_3_2_0.xml from platform, version, release, level and
        // sublevel, so each server level gets its own cached file.
        String platform = GetPlatformString(info.getServPlatform().trim());

        // An unmatched platform still produces a usable file name.
        if (platform.equals(""))
            platform = "unknown";

        filename.append(platform);

        filename.append('_');
        filename.append(info.getServVersion());
        filename.append('_');
        filename.append(info.getServRelease());
        filename.append('_');
        filename.append(info.getServLevel());
        filename.append('_');
        filename.append(info.getServSubLevel());
        filename.append(".xml"); //$NON-NLS-1$

        File cacheFile = new File(filename.toString());
        logger.text(this, method, "Command file name is " + filename.toString()); //$NON-NLS-1$

        // check the cache directory, if the file exists, get it
        if (cacheFile.exists() && _useCache)
        {
            logger.text(this, method, "Cache file does exist.  Attempting to read the file."); //$NON-NLS-1$

            try (BufferedReader br = new BufferedReader(new FileReader(cacheFile)))
            {
                StringBuffer data = new StringBuffer();
                char[] buf = new char[4096];

                // The document is read as it was saved, line breaks included.
                int count = br.read(buf);
                while (count != -1)
                {
                    data.append(buf, 0, count);
                    count = br.read(buf);
                }
                logger.text(this, method, "Finished reading the file.");
                cmdDoc = data.toString();

            }
            catch (Exception e)
            {
                logger.exception(this, method, e);
                cmdDoc = null;
            }
        }

        // if it did not exist, or we failed to get it, get it from the server
        if (cmdDoc == null)
        {
            logger.text(this, method, "Attempting to obtain file from server"); //$NON-NLS-1$

            try
            {
                AdmResultStream result = sess.executeCommand(GET_CMD_FILE, true, false); // not output stream piped, output is grabbed

                cmdDoc = result.getAsString();

                logger.text(this, method, "Command rc: " + result.getResultCode()); //$NON-NLS-1$

                String msg = (cmdDoc != null) ? "Got good " : "Got no "; //$NON-NLS-1$ //$NON-NLS-2$
                msg += "results from the server"; //$NON-NLS-1$

                logger.text(this, method, msg);

                // The server copy is saved only when it is non-null and caching is enabled. A
                // failed write is logged, and the document is still returned.
                if (cmdDoc != null && _useCache)
                {
                    /** write file we just got from the server */
                    try (FileWriter newCacheFile = new FileWriter(cacheFile))
                    {
                        logger.text(this, method, "Saving file to the cache.");

                        newCacheFile.write(cmdDoc.toCharArray());
                        newCacheFile.flush();
                    }
                    catch (Throwable t)
                    {
                        logger.exception(this, method, (Exception) t);
                    }

                }
            }
            catch (RcException e)
            {
                logger.text(this, method, "Response code from the server was rc = " + e.rc()); //$NON-NLS-1$
            }
            catch (IOException e)
            {
                logger.text(this, method, "IOException reading XML from server " + e); //$NON-NLS-1$

            }
        }

        String msg = "Command document string is " + ((cmdDoc == null) ? "*NULL*" : "not null"); //$NON-NLS-1$
        logger.exit(this, method, msg);

        return cmdDoc;
    }

    /*
     * Clears the cache if it has been the expiration days since we last cleared the cache.
     */
    public void clearCmdFileCache()
    {
        String method = "clearCmdFileCache"; //$NON-NLS-1$
        Calendar now = Calendar.getInstance();
        CMProps cmp = new CMProps();

        ReadMgtFile(cmp);

        // Both -5 (never cleared) and -1 (unreadable file) skip the date check, so the cache is
        // cleared.
        if (cmp.clearDay != CACHE_NEVER_CLEARED && cmp.clearDay != -1)
        {
            logger.text(this, method, "Last cache flush was " + cmp.clearDay); //$NON-NLS-1$
            int days = now.get(Calendar.DAY_OF_YEAR) - cmp.clearDay;
            // The file holds only a day of the year, so a day later than today was last year.
            if (days < 0)
            {
                now.add(Calendar.YEAR, -1);
                days += now.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            if (days < _expireDays)
            {
                logger.exit(this, method, "Cache was not cleared. It has not been long enough since the last flush."); //$NON-NLS-1$
                return;
            }
        }

        File path = new File(_path);
        if (!path.isDirectory())
        {
            logger.exit(this, method, "Cache path was not a directory; path is " + path); //$NON-NLS-1$
            return;
        }
        logger.text(this, method, "Starting to clear the cache. "); //$NON-NLS-1$
        // The management file is listed and deleted along with the cached documents, and it is
        // written again below. File.delete does not remove non-empty subdirectories.
        File[] flist = path.listFiles();
        for (int i = 0; i < flist.length; i++)
        {
            flist[i].delete();
        }
        logger.text(this, method, "Done. Updating the cache management file with today's date."); //$NON-NLS-1$

        now = Calendar.getInstance();
        // expDay keeps whatever ReadMgtFile returned, so only clearDay changes here.
        cmp.clearDay = now.get(Calendar.DAY_OF_YEAR);
        WriteMgtFile(cmp);
    }

    /*
     * Removes all files from the cache that are older than the expiration timeframe, at most once a day.
     */
    private void ExpireCache()
    {
        String method = "ExpireCache"; //$NON-NLS-1$
        Calendar now = Calendar.getInstance();
        CMProps cmp = new CMProps();

        // The constructor always sets EXPIRE_DAYS_DEFAULT, so -1 here only means expiry is
        // disabled.
        if (_expireDays == -1)
        {
            logger.exit(this, method, "We have no expiration timeframe.  We will not flush the cache."); //$NON-NLS-1$
            return;
        }

        String expFileName = _path + File.separator + CSH_MGT_FILENAME;
        File expFile = new File(expFileName);
        // Without the management file, the cache is only initialised when the directory is empty
        // or unlistable: it records today as the expiry day and clearDay as CACHE_NEVER_CLEARED. A
        // non-empty directory is left untouched and no management file is written.
        if (!expFile.exists())
        {
            logger.text(this, method, "Cache Management file does not exist. Looking at options."); //$NON-NLS-1$
            File path = new File(_path);
            File[] flist = path.listFiles();

            logger.text(this, method, "_path : " + _path); //$NON-NLS-1$

            if (flist != null)
                logger.text(this, method, "flist : " + flist.length); //$NON-NLS-1$
            else
                logger.text(this, method, "flist is null, which indicates path is not a dir "); //$NON-NLS-1$

            if (flist == null || flist.length == 0)
            {
                logger.text(this, method, "Cache path is empty, creating management file."); //$NON-NLS-1$
                cmp.expDay = now.get(Calendar.DAY_OF_YEAR);
                cmp.clearDay = CACHE_NEVER_CLEARED;
                WriteMgtFile(cmp);
            }
            logger.exit(this, method, "Expiration is running or not necessary at this time."); //$NON-NLS-1$
            return;
        }

        cmp.expDay = -1;
        cmp.clearDay = -1;
        ReadMgtFile(cmp);

        // Expiry runs at most once per day of the year.
        if (cmp.expDay == now.get(Calendar.DAY_OF_YEAR))
        {
            logger.exit(this, method, "Expiration has already ran today."); //$NON-NLS-1$
            return;
        }

        logger.text(this, method, "Removing cache management file."); //$NON-NLS-1$
        // The management file is removed before listing so it is not judged by its own age. It is
        // written again only if expiry runs to the end.
        expFile.delete();

        File path = new File(_path);
        if (!path.isDirectory())
        {
            logger.exit(this, method, "Cache path was not a directory; path is " + path); //$NON-NLS-1$
            return;
        }

        File[] flist = path.listFiles();

        logger.text(this, method, "Starting Expiration of files in the cache."); //$NON-NLS-1$
        Calendar fCal = Calendar.getInstance();
        for (int i = 0; i < flist.length; i++)
        {
            // A file is expired once its last-modified time plus _expireDays is before now; for
            // example, a file written 130 days ago gives 130 - 120 = 10 days ago, which is before
            // now, so it is deleted.
            fCal.setTime(new Date(flist[i].lastModified()));
            fCal.add(Calendar.DATE, _expireDays);
            if (fCal.before(now))
            {
                logger.text(this, method, "Removing " + flist[i].toString() + " from the cache"); //$NON-NLS-1$ //$NON-NLS-2$
                flist[i].delete();
            }
        }
        logger.text(this, method, "Done.  Writing cache management file."); //$NON-NLS-1$
        cmp.expDay = now.get(Calendar.DAY_OF_YEAR);
        WriteMgtFile(cmp);
    }

    /**
     * Attempts to read from _path + File.separator + CSH_MGT_FILENAME.
     */
    private void ReadMgtFile(CMProps props)
    {
        String method = "ReadMgtFile"; //$NON-NLS-1$
        String expFileName = _path + File.separator + CSH_MGT_FILENAME;

        // Both fields start at -1, so a missing or unreadable file yields -1, -1. If only the
        // first readInt succeeds, expDay is set and clearDay stays -1.
        props.expDay = -1;
        props.clearDay = -1;

        logger.text(this, method, "Attempting to extract information from the cache management file " + expFileName); //$NON-NLS-1$
        try (FileInputStream iStream = new FileInputStream(expFileName))
        {
            // The file was written through ObjectOutputStream, so its stream header must be read
            // before the ints.
            ObjectInputStream objIStream = new ObjectInputStream(iStream);

            props.expDay = objIStream.readInt();
            props.clearDay = objIStream.readInt();
        }
        catch (Exception e)
        {
            logger.exception(this, method, e);
            logger.exit(this, method, "Unable to read cache management file.");
            return;
        }
        logger.exit(this, method, "Done. expDay is " + props.expDay + " clearDay is " + props.clearDay);
    }

    /**
     * Attempts to write to _path + File.separator + CSH_MGT_FILENAME.
     */
    private void WriteMgtFile(CMProps props)
    {
        String method = "WriteMgtFile"; //$NON-NLS-1$
        String expFileName = _path + File.separator + CSH_MGT_FILENAME;

        logger.text(this, method, "Attempting to write information from the cache management file " + expFileName); //$NON-NLS-1$
        try (FileOutputStream oStream = new FileOutputStream(expFileName))
        {
            // The file holds an object-stream header followed by expDay and then clearDay.
            // ReadMgtFile reads the same layout in the same order.
            ObjectOutputStream objOStream = new ObjectOutputStream(oStream);

            objOStream.writeInt(props.expDay);
            objOStream.writeInt(props.clearDay);

            objOStream.flush();
        }
        catch (Exception e)
        {
            logger.exception(this, method, e);
        }
    }

    /**
     * The first entry whose key occurs anywhere in the upper-cased platform wins, so the order of
     * entries matters. For example, "Windows NT" contains "WINDOWS" and maps to "windows".
     */
    private static final String[][] _platforms =
    {
        {"AIX", "aix"}, {"HP", "hp"}, {"LINUX", "linux"}, {"WINDOWS", "windows"}, {"WIN", "windows"}, {"PASE", "pase"},
        {"SOLARIS", "sun"}, {"SUN", "sun"},
        {"MVS", "mvs"}, {"VM", "mvs"},
    };

    private String GetPlatformString(String serverPlatform)
    {
        String platform = null;
        String method = "GetPlatformString"; //$NON-NLS-1$

        // Upper-casing with Locale.ENGLISH keeps the match independent of the default locale's
        // case rules.
        String actualPlatform = serverPlatform.trim().toUpperCase(Locale.ENGLISH);

        logger.entry(this, method, "Platform: <" + actualPlatform + ">"); //$NON-NLS-1$ //$NON-NLS-2$

        for (int i = 0; i < _platforms.length && platform == null; i++)
        {
            String abbrev = _platforms[i][0];

            if (actualPlatform.indexOf(abbrev) != -1)
                platform = _platforms[i][1];
        }

        return (platform == null) ? "" : platform; //$NON-NLS-1$
    }

}
