/*
 * Manages up to four serial ports by index, each with a ComInfo slot that holds its settings and
 * file descriptor. initUart fills a slot. transfer_open then reads that slot to open and configure
 * the device through JniUart, and starts a UartReceiveThread that delivers incoming data to the
 * given callback. transfer_send and transfer_sendhex write through the stored descriptor;
 * transfer_close stops the receive thread and closes the descriptor. Each port must be initialised
 * before it is opened, and an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import dma.xch.hmi.api.callback.UartDataCallBack;
import dma.xch.hmi.api.thread.UartReceiveThread;

import jni.JniUart;

@SuppressLint("NewApi")
public class ComApi {
    public class ComInfo {
        public int com_fd;
        public String com_name;
        public int com_baudrate;
        public int com_databit;
        public int com_stopbit;
        public int com_paritybit;
        public int returntimeout;
        public int returnminlen;
        public int portnum = 0;
    }

    /**
     * Sizes both per-port arrays, so valid port numbers are 0 to 3.
     */
    private int COUNTMAX = 4;
    public ComInfo[] m_ComInfo = new ComInfo[COUNTMAX];
    public UartReceiveThread[] mReceiveThread = new UartReceiveThread[COUNTMAX];
    public Object mObject;

    public ComApi() {

        // Every slot is created up front, so initUart can write fields without a null check.
        for (int i = 0; i < COUNTMAX; i++) {
            m_ComInfo[i] = new ComInfo();
        }
    }

    //初始化串口
    public boolean initUart(int portnum, String com_name, int com_baudrate,
                            int databit, int stopbit, int paritybit,
                            int returntimeout, int returnminlen) {
        m_ComInfo[portnum].portnum = portnum;
        m_ComInfo[portnum].com_name = com_name;
        m_ComInfo[portnum].com_baudrate = com_baudrate;
        m_ComInfo[portnum].com_databit = databit;
        m_ComInfo[portnum].com_stopbit = stopbit;
        m_ComInfo[portnum].com_paritybit = paritybit;
        m_ComInfo[portnum].returntimeout = returntimeout;
        m_ComInfo[portnum].returnminlen = returnminlen;
        return true;
    }

    /**
     * Fills in 8 data bits, 1 stop bit, no parity, and a return timeout and minimum length of 0.
     */
    public boolean initUart(int portnum, String com_name, int com_baudrate) {
        m_ComInfo[portnum].portnum = portnum;
        m_ComInfo[portnum].com_name = com_name;
        m_ComInfo[portnum].com_baudrate = com_baudrate;
        m_ComInfo[portnum].com_databit = HmiClient.DATABIT_8;
        m_ComInfo[portnum].com_stopbit = HmiClient.STOP_1BIT;
        m_ComInfo[portnum].com_paritybit = HmiClient.PARITY_NO;
        m_ComInfo[portnum].returntimeout = 0;
        m_ComInfo[portnum].returnminlen = 0;
        return true;
    }

    //打开串口
    public int transfer_open(int portnum, UartDataCallBack mc) {

        Log.e("", "com_name=" + m_ComInfo[portnum].com_name);
        m_ComInfo[portnum].com_fd = JniUart.openUart(m_ComInfo[portnum].com_name);
        Log.e("", "com_fd=" + m_ComInfo[portnum].com_fd);
        if (m_ComInfo[portnum].com_fd > 0) {

            JniUart.setUart(m_ComInfo[portnum].com_fd, m_ComInfo[portnum].com_baudrate, m_ComInfo[portnum].com_databit,
                    m_ComInfo[portnum].com_stopbit, m_ComInfo[portnum].com_paritybit, m_ComInfo[portnum].returntimeout, m_ComInfo[portnum].returnminlen);
            if (portnum < COUNTMAX) {
                mReceiveThread[portnum] = new UartReceiveThread(portnum, m_ComInfo[portnum].com_fd);
                mReceiveThread[portnum].setCallfuc(mc);
                // THREAD_POOL_EXECUTOR lets the receive loops of several ports run in parallel
                // instead of queueing on AsyncTask's serial executor.
                mReceiveThread[portnum].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                return -1;
            }
        }
        return m_ComInfo[portnum].com_fd;
    }

    /**
     * Returns false and closes nothing if no receive thread exists for the port or its descriptor
     * is not positive. Fields are not reset afterwards.
     */
    public boolean transfer_close(int portnum) {
        if (mReceiveThread[portnum] != null) {
            mReceiveThread[portnum].isFlag = false;
            if (m_ComInfo[portnum].com_fd > 0) {
                JniUart.closeUart(m_ComInfo[portnum].com_fd);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //发送数据
    public void transfer_send(int portnum, String str_msg) {
        JniUart.sendMsgUart(m_ComInfo[portnum].com_fd, str_msg);
    }

    /**
     * Converts the first len chars of data into bytes and sends exactly len bytes, so data must
     * hold at least len chars.
     */
    public void transfer_sendhex(int portnum, char[] data, int len) {
        byte[] cmd = new byte[len];
        ShareData.myCharToByte(data, 0, cmd, 0, len);
        JniUart.sendMsgUartByte(m_ComInfo[portnum].com_fd, cmd, len);
    }

    private static String change(String hexString) {
        String str = "";
        if (hexString.length() >= 2) {
            str = hexString;
        } else {
            str = str + "0" + hexString;
        }
        return str;
    }

    /**
     * Adds data[start] through data[start + len - 1] in a 16-bit char and returns the low byte of
     * the two's-complement negation, so bytes plus checksum total 0 mod 256. For {0x01, 0x02,
     * 0x03}: the sum is 6, ~6 + 1 is -6, and -6 & 0xff gives 0xFA, since 6 + 0xFA = 0x100. Char
     * overflow does not change the result, because only the low 8 bits are kept.
     */
    public char CheckSum(int start, char[] data, int len) {

        char uSum = 0;

        for (int i = start; i < start + len; i++) {
            uSum = (char) (uSum + data[i]);
        }

        // 累加和取反加1
        uSum = (char) (0xff & (~uSum + 1));
        return uSum;
    }


}
