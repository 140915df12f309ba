/*
 * Tracks bitCount slots for a FileBufferPool, one bit each with position 0 in the high bit of byte
 * 0; a 0 bit reads as free, and padding bits start set so they never read as free.
 */
package android.taobao.filecache;

class SlotBitmap {
    final FileBufferPool pool; 
    private int bitCount;
    private byte[] bits;
    
    /**
     * 建立含bitCount个bit的映射表，末尾用于补齐字节的bit被置位
     */
    protected SlotBitmap(FileBufferPool pool, int bitCount) {
        this.pool = pool;
        this.bitCount = bitCount;
        int byteCount = bitCount / 8;
        // tailBitCount is from 1 to 8, so an extra byte is always added; e.g. 10 bits give 2 bytes
        // with the last set to 63, its low six bits, and 16 bits give 3 bytes with the last 0xFF,
        // because byte arithmetic wraps 256 to 0 before the decrement.
        int tailBitCount = 8 - bitCount % 8;
        if (tailBitCount != 0)
            byteCount++;
        bits = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            bits[i] = 0;
        }
        if (tailBitCount != 0) {
            bits[byteCount - 1] = 1;
            for (int i = 0; i < tailBitCount; i++)
                bits[byteCount - 1] *= 2;
            bits[byteCount - 1]--;
        }
    }
    
    public int getCapacity() {
    	return bitCount;
    }
    
    public void setBit(boolean use, int postion) {
        if(postion > bitCount || postion < 0)
            return;
        int pos = postion / 8;
        int offset = postion % 8;
        //bitmap里每个bit的比较值
        byte mask = 1;
        for(int i = 0; i < 7 - offset; i++) {
            mask *= 2;
        }
        if(use) {
            bits[pos] = (byte) (bits[pos] & (~mask));
        } else {
            bits[pos] = (byte) (bits[pos] | mask);
        }
       
    }
    
    public boolean isFree(int postion) {
        if(postion > bitCount || postion < 0)
            return false;
        int pos = postion / 8;
        int offset = postion % 8;
        //bitmap里每个bit的比较值
        byte mask = 1;
        for(int i = 0; i < 7 - offset; i++) {
            mask *= 2;
        }
        if((bits[pos] & mask) == 0) {
            return true;
        }
        return false;
    } 
}
