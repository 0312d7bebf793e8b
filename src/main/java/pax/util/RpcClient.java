/*
 * Keeps one shared RPC connection. getInstance is synchronized and builds the instance on its
 * first call; the constructor opens the link with OsPaxApi.open_rpc. Any non-zero result throws
 * PosSideException, so instance stays null and the next call retries. setManagerEnabled records an
 * on/off flag per manager type and recomputes the static idle flag. finalize closes the link with
 * close_rpc only when idle is true and the link is open.
 */
package pax.util;

import android.util.Log;

import com.pax.api.BaseSystemManager;
import com.pax.api.ComputingManager;
import com.pax.api.FileOperateManager;
import com.pax.api.IccManager;
import com.pax.api.MagManager;
import com.pax.api.PedManager;
import com.pax.api.PiccManager;
import com.pax.api.PortManager;
import com.pax.api.PosSideException;
import com.pax.api.PrintManager;

public final class RpcClient {
    private static RpcClient instance = null;
    public final Object lock;
    /**
     * 记录SDK连接服务器状态
     */
    private boolean rpcOpen;
    /**
     * Starts false and becomes true only when setManagerEnabled finds every flag off, so finalize
     * skips closing until setManagerEnabled has run.
     */
    private static boolean idle;
    /**
     * Indexed by ManagerType ordinal; every ordinal used below must be under 12, or the store
     * throws ArrayIndexOutOfBoundsException.
     */
    private static boolean[] managerEnabled = new boolean[12];

    /**
     * 私有化默认构造器
     */
    private RpcClient() throws PosSideException {
        this.rpcOpen = false;
        System.out.println("RpcClient open rpc");

        int ret = OsPaxApi.open_rpc();
        // Zero is the only success value; the two known codes and any other result all throw, and
        // unknown codes are reported as ERROR_DATA_CONNECT.
        if (ret == 0) {
            System.out.println("RpcClient open rpc success!");
            this.rpcOpen = true;

        } else if (ret == 0x80001000) {
            this.rpcOpen = false;
            Log.e("RpcClient", "open rpc failure:ERROR_DATA_INITED," + ret);
            throw new PosSideException("ERROR_DATA_INITED");
        } else if (ret == 0x80010000) {
            this.rpcOpen = false;
            Log.e("RpcClient", "open rpc failure:ERROR_DATA_CONNECT," + ret);
            throw new PosSideException("ERROR_DATA_CONNECT");
        } else {
            this.rpcOpen = false;
            Log.e("RpcClient", "open rpc failure:other," + ret);
            throw new PosSideException("ERROR_DATA_CONNECT");
        }
    }

    {
        this.lock = new Object();
    }

    public static synchronized RpcClient getInstance() throws PosSideException {
        if (null == instance) {
            instance = new RpcClient();
        }
        return instance;
    }

    public static void setManagerEnabled(Object manager, boolean enabled) {
        if (manager instanceof BaseSystemManager) {
            managerEnabled[ManagerType.baseSystem.ordinal()] = enabled;
        } else if (manager instanceof ComputingManager) {
            managerEnabled[ManagerType.computing.ordinal()] = enabled;
        } else if (manager instanceof FileOperateManager) {
            managerEnabled[ManagerType.fileOperate.ordinal()] = enabled;
        } else if (manager instanceof IccManager) {
            managerEnabled[ManagerType.icc.ordinal()] = enabled;
        } else if (manager instanceof MagManager) {
            managerEnabled[ManagerType.magic.ordinal()] = enabled;
        } else if (manager instanceof PedManager) {
            managerEnabled[ManagerType.ped.ordinal()] = enabled;
        } else if (manager instanceof PiccManager) {
            managerEnabled[ManagerType.picc.ordinal()] = enabled;
        } else if (manager instanceof PortManager) {
            managerEnabled[ManagerType.port.ordinal()] = enabled;
        } else if (manager instanceof PrintManager) {
            managerEnabled[ManagerType.printer.ordinal()] = enabled;
        }

        // idle is recomputed from the whole array on each call, so a manager of an unlisted type
        // changes no flag but still refreshes idle.
        idle = true;
        for (boolean b : managerEnabled) {
            if (b) {
                idle = false;
                break;
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Closes the link only when no manager is enabled and the link is open.
        if (!idle || !rpcOpen) {
            return;
        }

        if (rpcOpen) {
            System.out.println("RpcClient close rpc");
            rpcOpen = false;
            OsPaxApi.close_rpc();
        }
        // Clearing the static instance lets a later getInstance open a fresh connection.
        instance = null;
        System.out.println("RpcClient finalize()");
        super.finalize();
    }
}
