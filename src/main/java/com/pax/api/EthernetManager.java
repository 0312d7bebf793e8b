package com.pax.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.NetworkUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.pax.api.model.ETHERNET_PARA;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * <p>
 * It provides functions to read and configure the Ethernet interface.
 */
public class EthernetManager {
    private static EthernetManager uniqueInstance = null;
    public static final int ETHER_STATE_DISCONNECTED = 0;
    public static final int ETHER_STATE_CONNECTING = 1;
    public static final int ETHER_STATE_CONNECTED = 2;
    public static final int ETHER_IFACE_STATE_DOWN = 0;
    public static final int ETHER_IFACE_STATE_UP = 1;
    public static final String ETHERNET_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_STATE_CHANGED";
    public static final String ETHERNET_IFACE_STATE_CHANGED_ACTION =
            "android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED";
    public static final String EXTRA_ETHERNET_STATE = "ethernet_state";
    public static final String EXTRA_ETHERNET_IFACE_STATE = "ethernet_iface_state";

    private Context mContext;

    private String[] mSettingNames = {
            "ethernet_static_ip",
            "ethernet_static_gateway",
            "ethernet_static_netmask",
            "ethernet_static_dns1",
            "ethernet_static_dns2"};
    private final static String nullIpInfo = "0.0.0.0";

    /**
     * The Context given to the first getInstance call is kept for the life of the singleton; later
     * contexts are ignored.
     */
    private EthernetManager(Context context) {
        mContext = context;
    }

    /**
     * Performs method to get an instance of the  EthernetManager object
     *
     * @param context ：the context
     * @return : the EthernetManager object
     */
    public static EthernetManager getInstance(Context context) {
        if(uniqueInstance == null) {
            uniqueInstance = new EthernetManager(context);
        }
        return uniqueInstance;
    }

    /**
     * Performs method to initialize Ethernet.
     *
     * @throws EthernetException：throw an exception if the Ethernet cannot be enabled.
     * You can catch it. Details of the exception can refer to :{@link EthernetException}
     */
    public void ethOpen() {
        try {
            // Any Throwable is rethrown unchanged, including the EthernetException below, without
            // this method declaring it.
            android.net.ethernet.EthernetManager em = (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");
            if (!em.setEthernetEnabled(true)) {
                throw new EthernetException((byte) -3);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Performs method to shut down the Ethernet.
     *
     * @throws EthernetException：throw an exception if the Ethernet cannot be disabled.
     * You can catch it. Details of the exception can refer to :{@link EthernetException}
     */
    public void ethClose() {
        try {
            android.net.ethernet.EthernetManager em = (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");
            if (!em.setEthernetEnabled(false)) {
                throw new EthernetException((byte) -5);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Performs method to get the ethernet configuration dat.
     * If the Ethernet is disconnected, default dat are returned.
     *
     * @return ETHERNET_PARA：the Ethernet parameter
     */
    public ETHERNET_PARA ethGet() {
        android.net.ethernet.EthernetManager em =
                (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");

        if(em.getEthernetConnectState() == ETHER_STATE_DISCONNECTED) {
            ETHERNET_PARA paraWhenOffline = new ETHERNET_PARA();
            paraWhenOffline.host_ip = EthernetManager.nullIpInfo;
            paraWhenOffline.host_mask = EthernetManager.nullIpInfo;
            paraWhenOffline.gw_ip = EthernetManager.nullIpInfo;
            paraWhenOffline.dns_ip1 = EthernetManager.nullIpInfo;
            paraWhenOffline.dns_ip2 = EthernetManager.nullIpInfo;

            return paraWhenOffline;

        } else {
            int dhcpSetting = Settings.System.getInt(mContext.getContentResolver(),
                    "ethernet_use_static_ip", 0);
            // 1 selects the static addresses stored by ethSet; any other value, including a
            // missing setting (default 0), reads the DHCP lease.
            if (dhcpSetting == 1) {
                return getEthInfoFromCr();
            } else {
                return getEthInfoFromDhcp();
            }
        }
    }

    /**
     * Performs method to modify the ethernet configuration dat.
     * Use the method to close DHCP.
     *
     * @param ethPara：the ETHERNET_PARA object. Details of the object refer to {@link ETHERNET_PARA}
     * @throws EthernetException：throw an exception if the IP data is incomplete or invalid.
     * You can catch it. Details of the exception can refer to :{@link EthernetException}
     */
    public void ethSet(ETHERNET_PARA ethPara) throws EthernetException{
        ContentResolver cr = mContext.getContentResolver();

        // Only the first four addresses must be present and valid IPv4; dns_ip2 may be left out,
        // so after this check it is the only field that can still be empty.
        if (!isIpDataInUiComplete(ethPara)) {
            throw new EthernetException((byte) -8);
        }

        String[] ipInfo = new String[5];
        ipInfo[0] = ethPara.host_ip;
        ipInfo[1] = ethPara.gw_ip;
        ipInfo[2] = ethPara.host_mask;
        ipInfo[3] = ethPara.dns_ip1;
        ipInfo[4] = ethPara.dns_ip2;

        // mSettingNames and ipInfo must stay in the same order: ip, gateway, netmask, dns1, dns2.
        // host_mask is at index 2, not 1, to line up with ethernet_static_netmask.
        for (int i = 0; i < mSettingNames.length; i++) {
            // An empty field clears its setting by storing null instead of an empty string.
            if (TextUtils.isEmpty(ipInfo[i])) {
                Settings.System.putString(cr, mSettingNames[i], null);
            } else {
                Settings.System.putString(cr, mSettingNames[i], ipInfo[i]);
            }
        }

        // Static mode is switched on only after every address has been written, so ethGet never
        // sees static mode with addresses half updated.
        Settings.System.putInt(cr, "ethernet_use_static_ip", 1);
    }

    /**
     * Performs method to turn on the DHCP function.
     */
    public void openDhcp() {
        ContentResolver cr = mContext.getContentResolver();
        Settings.System.putInt(cr, "ethernet_use_static_ip", 0);
    }

    private ETHERNET_PARA getEthInfoFromDhcp() {
        ETHERNET_PARA para = new ETHERNET_PARA();
        String tmpIp = nullIpInfo;
        android.net.ethernet.EthernetManager em =
                (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");
        String ifname = em.getEthernetIfaceName();
        // Lease properties are keyed by interface name. For interface eth0 the key is
        // "dhcp.eth0.ipaddress".
        tmpIp = SystemProperties.get("dhcp." + ifname + ".ipaddress");
        if (null != tmpIp && !tmpIp.equals("")) {
            para.host_ip = tmpIp;
        } else {
            para.host_ip = nullIpInfo;
        }

        tmpIp = SystemProperties.get("dhcp." + ifname + ".mask");
        if (null != tmpIp && !tmpIp.equals("")) {
            para.host_mask = tmpIp;
        } else {
            para.host_mask = nullIpInfo;
        }

        tmpIp = SystemProperties.get("dhcp." + ifname + ".gateway");
        if (null != tmpIp && !tmpIp.equals("")) {
            para.gw_ip = tmpIp;
        } else {
            para.gw_ip = nullIpInfo;
        }

        tmpIp = SystemProperties.get("dhcp." + ifname + ".dns1");
        if (null != tmpIp && !tmpIp.equals("")) {
            para.dns_ip1 = tmpIp;
        } else {
            para.dns_ip1 = nullIpInfo;
        }

        tmpIp = SystemProperties.get("dhcp." + ifname + ".dns2");
        if (null != tmpIp && !tmpIp.equals("")) {
            para.dns_ip2 = tmpIp;
        } else {
            para.dns_ip2 = nullIpInfo;
        }

        // The carrier state is narrowed to a byte to fit ETHERNET_PARA.state.
        para.state = (byte)em.getEthernetCarrierState();

        return para;
    }

    private ETHERNET_PARA getEthInfoFromCr() {
        ETHERNET_PARA para = new ETHERNET_PARA();
        ContentResolver ct = mContext.getContentResolver();

        // In static mode host, mask and gateway come from the stored settings, but DNS comes from
        // the live net.dns1 and net.dns2 properties, so the stored static DNS values are not what
        // this returns.
        para.host_ip = Settings.System.getString(ct, "ethernet_static_ip");
        para.host_mask = Settings.System.getString(ct, "ethernet_static_netmask");
        para.gw_ip = Settings.System.getString(ct, "ethernet_static_gateway");

        para.dns_ip1 = SystemProperties.get("net.dns1");
        para.dns_ip2 = SystemProperties.get("net.dns2");

        android.net.ethernet.EthernetManager em =
                (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");
        para.state = (byte)em.getEthernetCarrierState();

        return para;
    }

    public int getEthernetConnectState() {
        android.net.ethernet.EthernetManager em =
                (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");
        return em.getEthernetConnectState();
    }

    public int getEthernetIfaceState() {
        android.net.ethernet.EthernetManager em =
                (android.net.ethernet.EthernetManager) mContext.getSystemService("ethernet");
        return em.getEthernetIfaceState();
    }

    private boolean isValidIpAddress(String ip) {
        boolean rtn = true;
        try {
            InetAddress addr = NetworkUtils.numericToInetAddress(ip);
            // Only IPv4 is accepted. A valid IPv6 literal parses but still fails here.
            if (addr instanceof Inet4Address) {
                rtn = true;
            } else {
                rtn = false;
            }
        } catch (IllegalArgumentException e) {
            rtn = false;
        }

        return rtn;
    }

    private boolean isIpDataInUiComplete(ETHERNET_PARA para) {
        boolean result = true;
        String[] ipData = new String[4];
        ipData[0] = para.host_ip;
        ipData[1] = para.host_mask;
        ipData[2] = para.gw_ip;
        ipData[3] = para.dns_ip1;
        for (int i = 0; i < ipData.length; i++) {
            if ((ipData[i] == null) || TextUtils.isEmpty(ipData[i]) || !isValidIpAddress(ipData[i])) {
                result = false;
                break;
            }
        }

        // dns_ip2 is checked only when it is not empty; the loop above covers the four required
        // fields.
        if (!TextUtils.isEmpty(para.dns_ip2)) {
            if (!isValidIpAddress(para.dns_ip2)) {
                result = false;
            }
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
