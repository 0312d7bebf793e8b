package com.pax.api;

import android.util.Log;

import com.pax.api.model.FILE_INFO;

import java.io.IOException;
import java.nio.ByteBuffer;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 *<p>
 * It provides functions to perform file dat access.
 */
public class FileOperateManager {
    private final static String TAG = "FileOperateManager";
    private static FileOperateManager uniqueInstance = null;

    private RpcClient mRpcClient;

    public static final int O_RDWR = 1;
    public static final int O_CREATE = 2;

    /**
     * Position behind
     */
    public static final int SEEK_END = 2;
    /**
     * Relative location
     */
    public static final int SEEK_CUR = 0;
    /**
     * Staring position
     */
    public static final int SEEK_SET = 1;

    /**
     * Registers this manager with the shared RpcClient. Failure to get the client is reported as
     * 99.
     */
    private FileOperateManager() throws FileOperateException {

        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new FileOperateException((byte) 99);
        }
        RpcClient.setManagerEnabled(this, true);
    }

    /**
     * Performs method to get an instance of the FileOperateManager object
     *
     * @return FileOperateManager：the FileOperateManager object
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public static synchronized FileOperateManager getInstance() throws FileOperateException {
        if (uniqueInstance == null)
            uniqueInstance = new FileOperateManager();
        return uniqueInstance;
    }

    /**
     * Performs method to get the remaining system memory capacity.
     *
     * @return int：The size of the free memory
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public int freesize() throws FileOperateException {
        try {
            synchronized (mRpcClient.lock) {
                return OsPaxApi.freesize();
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to get the application information.
     *
     * @return FILE_INFO[nFileInfoCount]：the application information
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public FILE_INFO[] getFileInfo() throws FileOperateException {
        int nfileInfoNum = 256;

        FILE_INFO[] arrFileInfo = new FILE_INFO[nfileInfoNum];
        for (int i = 0; i < nfileInfoNum; i++)
            arrFileInfo[i] = new FILE_INFO();
        // The record size is taken from one serialized default FILE_INFO, and the buffer holds 256
        // records. For a 100-byte record that is 25600 bytes.
        byte[] arrFileInfobyte = arrFileInfo[0].serialToBuffer();
        byte[] FileInfo = new byte[arrFileInfobyte.length * nfileInfoNum];
        Log.i(TAG, "Get FileInfo len:" + FileInfo.length);
        int ret = 0;
        try {
            synchronized (mRpcClient.lock) {
                ret = OsPaxApi.GetFileInfo(FileInfo);
                // A non-negative ret is the number of records filled. 0 gives an empty array.
                if (ret < 0) {
                    // Java monitors are reentrant, so getLastError can take the same lock again.
                    // Holding the lock across both calls keeps another thread's call from
                    // replacing the error code first.
                    byte errcode = getLastError();
                    throw new FileOperateException(errcode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }


        Log.i(TAG, "Get FileInfo ret:" + ret);

        // The 256-entry array only sized the buffer; the result holds exactly ret entries.
        arrFileInfo = new FILE_INFO[ret];
        for (int i = 0; i < ret; i++)
            arrFileInfo[i] = new FILE_INFO();

        ByteBuffer bb = ByteBuffer.wrap(FileInfo);

        for (int i = 0; i < ret; i++) {
            // arrFileInfobyte is reused as a one-record scratch buffer. Each get moves bb forward
            // by one record length, so record i is read from offset i times that length.
            bb.get(arrFileInfobyte);
            arrFileInfo[i].serialFromBuffer(arrFileInfobyte);
        }

        return arrFileInfo;
    }

    /**
     * Performs method to get the last error code.
     *
     * @return byte：the last error code
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public byte getLastError() throws FileOperateException {
        try {
            synchronized (mRpcClient.lock) {
                return (byte) OsPaxApi.GetLastError();
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to copy the application file to the dat partition to run.
     *
     * @param strsrc:resource file name
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void fileToApp(String strsrc) throws FileOperateException {
        if (strsrc == null) {
            // 98 marks a null argument, and 99 marks a failure to reach the service (IOException);
            // other codes come from the system.
            throw new FileOperateException((byte) 98, "filename cannot be null.");
        }

        // Names are sent NUL-terminated in the platform default charset.
        byte[] strsrcbyte = (strsrc + '\0').getBytes();
        try {
            byte errcode;
            synchronized (mRpcClient.lock) {
                errcode = (byte) OsPaxApi.FileToApp(strsrcbyte);
            }
            if (errcode != 0) {
                throw new FileOperateException(errcode);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }

    }

    /**
     * Performs method to copy the export file to the font partition.
     *
     * @param strFontFileName:resource file name
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void fileToFont(String strFontFileName) throws FileOperateException {
        int nRet = 0;

        try {
            byte errcode;
            synchronized (mRpcClient.lock) {
                // This name is sent NUL-terminated like the others. Only the four codes below raise; any
                // other return value counts as success.
                nRet = OsPaxApi.FileToFont(strFontFileName.concat("\0").getBytes());
            }
            errcode = (byte) nRet;
            if (errcode == -1)
                throw new FileOperateException(errcode, "Current application information error");
            if (errcode == -2)
                throw new FileOperateException(errcode, "File not exists");
            if (errcode == -12)
                throw new FileOperateException(errcode, "Parameters error");
            if (errcode == -13)
                throw new FileOperateException(errcode, "Invalid font file");
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to copy the export file to the monitor partition.
     *
     * @param strsrc:resource file name
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void fileToMonitor(String strsrc) throws FileOperateException {
        if (strsrc == null) {
            throw new FileOperateException((byte) 98, "filename cannot be null.");
        }
        byte[] strsrcbyte = (strsrc + '\0').getBytes();
        try {
            byte errcode;
            synchronized (mRpcClient.lock) {
                errcode = (byte) OsPaxApi.FileToMonitor(strsrcbyte);
            }
            if (errcode != 0) {
                throw new FileOperateException(errcode);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }

    }

    /**
     * Performs method to copy the export dat  file the to the appname dat  partition.
     *
     * @param strsrc:resource file name
     * @param appname:target application name
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void fileToParam(String strsrc, String appname, int overwrite) throws FileOperateException {
        if (strsrc == null) {
            throw new FileOperateException((byte) 98, "filename cannot be null.");
        }
        byte[] strsrcbyte = (strsrc + '\0').getBytes();
        if (appname == null) {
            throw new FileOperateException((byte) 98, "appname cannot be null.");
        }
        byte[] appnamebyte = (appname + '\0').getBytes();
        try {
            byte errcode;
            synchronized (mRpcClient.lock) {
                errcode = (byte) OsPaxApi.FileToParam(strsrcbyte, appnamebyte, overwrite);
            }
            if (errcode != 0) {
                throw new FileOperateException(errcode);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to get the size of the specified resource file on the disk.
     *
     * @param filename：file name
     * @return the size of the file.
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public int filesize(String filename) throws FileOperateException {
        int ret;
        if (filename == null) {
            throw new FileOperateException((byte) 98, "filename cannot be null.");
        }
        byte[] filenameByte = (filename + '\0').getBytes();

        try {
            synchronized (mRpcClient.lock) {
                ret = OsPaxApi.filesize(filenameByte);
                if (ret < 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
        return ret;
    }

    /**
     * Performs method to check if the specified file exists.
     *
     * @param filename：file name
     * @return int：the result reported by the system
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public int fexist(String filename) throws FileOperateException {
        if (filename == null) {
            throw new FileOperateException((byte) 98, "filename cannot be null.");
        }
        byte[] filenameByte = (filename + '\0').getBytes();

        try {
            synchronized (mRpcClient.lock) {
                // The raw system result is returned with no error translation, so negative values
                // do not raise.
                return OsPaxApi.fexist(filenameByte);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to open a specified file or create one.
     *
     * @param filename：file name
     * @param flag：Open and create mode: {@link #O_RDWR} or {@link #O_CREATE}.
     * @return int：FileDescriptor.the file descriptor is a file handle.
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public int open(String filename, int flag) throws FileOperateException {
        int ret;
        if (filename == null) {
            throw new FileOperateException((byte) 98, "filename cannot be null");
        }
        byte[] filenameByte = (filename + '\0').getBytes();

        try {
            synchronized (mRpcClient.lock) {
                ret = OsPaxApi.open(filenameByte, flag);
                if (ret < 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
        return ret;
    }

    /**
     * Performs method to restore or recover the free block space occupied
     * by a file that already exists in the system but it is not used.
     *
     * @param FileDescriptor：the file descriptor.
     * @throws FileOperateException：throw an exception if the connection fails.
     */
    public void fsRecycle(int FileDescriptor) throws FileOperateException {
        try {
            synchronized (mRpcClient.lock) {
                // The return value of FsRecycle is not checked; only a transport failure raises.
                OsPaxApi.FsRecycle(FileDescriptor);
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }


    /**
     * Performs method to delete a specified file.
     *
     * @param filename：file name
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void remove(String filename) throws FileOperateException {
        if (filename == null) {
            throw new FileOperateException((byte) 98, "filename cannot be null.");
        }
        byte[] filenameByte = (filename + '\0').getBytes();

        try {
            synchronized (mRpcClient.lock) {
                int ret = OsPaxApi.remove(filenameByte);
                if (ret != 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to read file contents  in binary form.
     *
     * @param FileDescriptor：the file descriptor has been opened
     * @param length：the length of file contents to read.
     * @return byte[]：Success: the contents of the file. Failure: throw an exception
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public byte[] read(int FileDescriptor, int length) throws FileOperateException {
        int ret;
        // A negative length fails with NegativeArraySizeException before any native call.
        byte[] buf = new byte[length];

        try {
            synchronized (mRpcClient.lock) {
                ret = OsPaxApi.read(FileDescriptor, buf, length);
                if (ret < 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
        // Only the ret bytes actually read are returned. At end of file ret can be 0, giving an
        // empty array.
        byte[] dataRead = new byte[ret];
        System.arraycopy(buf, 0, dataRead, 0, ret);
        return dataRead;
    }

    /**
     * Performs method to set the read-write position of file.
     *
     * @param FileDescriptor：the file descriptor
     * @param lSeek：the offset
     * @param iMode：seek mode.The optional values : SEEK_END,SEEK_CUR,SEEK_SET
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void seek(int FileDescriptor, long lSeek, int iMode) throws FileOperateException {
        // The native call takes an int, so only the low 32 bits of lSeek are passed.
        int iseek = (int) lSeek;
        try {
            synchronized (mRpcClient.lock) {
                int ret = OsPaxApi.seek(FileDescriptor, iseek, iMode);
                // seek, truncate, remove and close succeed only on 0. open, read, write, filesize
                // and tell fail only on a negative value.
                if (ret != 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to get the current read-write position of the file.
     *
     * @param FileDescriptor：the file descriptor
     * @return long：the current position in the file.
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public long tell(int FileDescriptor) throws FileOperateException {
        long lcurPos;
        try {
            synchronized (mRpcClient.lock) {
                lcurPos = OsPaxApi.tell(FileDescriptor);
                if (lcurPos < 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
            return lcurPos;
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to set the size of the file.
     *
     * @param FileDescriptor：the file descriptor
     * @param lSize：the new size of the file
     * @throws FileOperateException：throw an exception if the read and write operations fail.
     *                               You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void truncate(int FileDescriptor, long lSize) throws FileOperateException {
        // As in seek, only the low 32 bits of lSeek reach the native call.
        int isize = (int) lSize;

        try {
            synchronized (mRpcClient.lock) {
                int ret = OsPaxApi.truncate(FileDescriptor, isize);
                if (ret != 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to write memory data to the file
     *
     * @param FileDescriptor：the file descriptor
     * @param dat:：byte array
     * @return int：the number of bytes written
     * @throws FileOperateException:throw an exception if the read and write operations fail.
     *                              You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public int write(int FileDescriptor, byte[] dat) throws FileOperateException {
        int ret;

        if (dat == null) {
            throw new FileOperateException((byte) 98, "dat cannot be null.");
        }
        try {
            synchronized (mRpcClient.lock) {
                // ret can be less than dat.length, so callers should compare the count written.
                ret = OsPaxApi.write(FileDescriptor, dat, dat.length);
                if (ret < 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
        return ret;
    }

    /**
     * Performs method to close the opened file descriptor.
     *
     * @param FileDescriptor：the file descriptor.
     * @throws FileOperateException:throw an exception if the read and write operations fail.
     *                              You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    public void close(int FileDescriptor) throws FileOperateException {
        try {
            synchronized (mRpcClient.lock) {
                int ret = OsPaxApi.close(FileDescriptor);
                if (ret != 0) {
                    byte errCode = getLastError();
                    throw new FileOperateException(errCode);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw new FileOperateException((byte) 99);
        }
    }

    /**
     * Performs method to clean the resources and exit the system
     *
     * @throws FileOperateException:throw an exception if the release fails.
     *                              You can catch it. Details of the exception can refer to :{@link FileOperateException}
     */
    @Override
    public void finalize() throws FileOperateException {
        try {
            // The work runs once: mRpcClient is set to null, so a second call does nothing.
            // Clearing uniqueInstance makes the next getInstance build a new manager and register
            // again.
            if (mRpcClient != null) {
                System.out.println("FileOperateManager finalize()");

                // Unregister before finalizing the shared client.
                RpcClient.setManagerEnabled(this, false);

                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;

                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new FileOperateException((byte) 99);
        }
    }
}
