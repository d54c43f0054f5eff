package j.m.jblelib.ble.parse;

import j.m.jblelib.ble.callback.BleCallbackManager;

// 解析ASCII协议数据
// 目前只做丢包处理,判断帧头帧尾,不做数据纠错
public class ParseAscii implements Parse {

    private boolean isWorking;
    private String asciiStr = "";

    @Override
    public void parseData(byte temp) {
        // A '$' always restarts the frame, discarding any partial sentence before it.
        if(temp == 0x24){ // '$'
            asciiStr = "";
            isWorking = true;
        }
        // A newline ends a frame only after the 9-character header is collected. Since isWorking
        // is cleared here, the newline itself is not appended.
        if(isWorking && asciiStr.length() >= 9 && temp == 0xA){ // '\n'
            asciiStr = asciiStr.trim();
            if(checksum(asciiStr)){
                BleCallbackManager.INSTANCE.callback(BleCallbackManager.INSTANCE.getASCII(), asciiStr);
            }
            asciiStr = "";
            isWorking = false;
        }
        if(isWorking){
            asciiStr += new String(new byte[]{temp});
        }
        // 开头不是指定帧头也不用继续执行下去了
        if(asciiStr.length() == 9 && !asciiStr.equals("$VALLEDOR")){
            asciiStr = "";
            isWorking = false;
        }
        // 这个本身也是一个优化,如果没有找到换行直接丢包,这个数据就会增长到很高
        if(asciiStr.length() > 512){
            asciiStr = "";
            isWorking = false;
        }
    }

    @Override
    public boolean isWorking() {
        return false;
    }

    // XOR 简单明了的校验和
    private boolean checksum(String asciiStr){
        if(asciiStr.indexOf("*") <= 0){
            return false;
        }
        int checksum = 0;
        int sum = 0;
        // The XOR runs over every character between '$' and '*'. For example "$AB*03" gives 0x41 ^
        // 0x42 = 0x03.
        for (int i = 1; i < asciiStr.indexOf("*"); i++) {
            checksum ^= asciiStr.charAt(i);
        }

        try {
            // If the text after '*' is not hex, the frame fails and the parser state is reset.
            sum = Integer.parseInt(asciiStr.substring(asciiStr.indexOf("*") + 1, asciiStr.length()), 16);
        }catch (NumberFormatException e){
            e.printStackTrace();
            isWorking = false;
            this.asciiStr = "";
            return false;
        }
        if(sum == checksum){
            return true;
        }
        return false;
    }
}
