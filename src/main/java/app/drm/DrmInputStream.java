/*
 * Turns an encrypted byte stream into decrypted bytes in fixed-size batches. fillBuffer reads raw
 * bytes into inBuffer, moves the largest 16-byte-aligned part into outBuffer, has SoldatecDrm
 * decrypt it in place, and keeps the leftover tail for the next fill. The read and skip methods
 * serve bytes from outBuffer and call fillBuffer once it is drained. A false from fillBuffer, on
 * end of input or a failed decrypt, ends the stream as -1.
 */
package app.drm;

import com.google.android.exoplayer2.util.Log;
import com.soldatec.android.drm.SoldatecDrm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the wrapped stream and decrypts in place through SoldatecDrm, handing out only whole
 * 16-byte blocks.
 */
public class DrmInputStream extends FilterInputStream
{
    // handle of the opened decrypt chunk stream
    public int handle = -1;

    /**
     * DrmDataSource passes the chunk index here and its key array as iv, and both go unchanged to
     * every decryptChunkStream call.
     */
    public int keyId = 0;
    public byte[] iv = null;

    /**
     * Both buffers have the constructor's size; DrmDataSource uses 752, which is 47 blocks of 16,
     * so a full read aligns exactly.
     */
    public byte[] outBuffer;
    public byte[] inBuffer;
    public int readPos;
    public int decryptedCount = 0;
    /**
     * Raw bytes at the start of inBuffer left over from the last fill because they did not make up
     * a whole 16-byte block.
     */
    public int pendingCount = 0;

    public DrmInputStream(InputStream in, int size, int handle, int keyId, byte[] iv)
    {
        super(in);

        if(size <= 0)
            throw new IllegalArgumentException();

        readPos = 0;
        decryptedCount = 0;
        this.handle = handle;
        this.iv = iv;
        this.keyId = keyId;

        this.outBuffer = new byte[size];    // output/decrypted + decryptedPending
        this.inBuffer = new byte[size];     // input/encrypted + remaining
    }

    @Override
    public synchronized int available() throws IOException
    {
        return (decryptedCount - readPos) + super.available();
    }

    @Override
    public void close() throws IOException
    {
        Log.i("PanDrmInputStream", "close");

        outBuffer = null;
        inBuffer = null;

        readPos = 0;
        decryptedCount = 0;

        super.close();
    }

    @Override
    public synchronized void mark(int readlimit)
    {
        Log.i("PanDrmInputStream", "no mark supported");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized int read() throws IOException
    {
        Log.i("PanDrmInputStream", "readone");

        // Serves from the current window and refills only when it is empty; the & 0xFF keeps bytes
        // above 127 from turning negative.
        if (readPos < decryptedCount || fillBuffer())
            return outBuffer[readPos++] & 0xFF;

        return -1;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException
    {
        if (off < 0 || len < 0 || (b.length - off) < len)
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;

        if (readPos < decryptedCount || fillBuffer())
        {
            int total = Math.min(decryptedCount - readPos,
                    len);

            System.arraycopy(outBuffer, readPos, b, off, total);
            readPos += total;

            off += total;
            len -= total;

            // Keeps refilling only while the wrapped stream reports bytes ready, so a call returns
            // what is at hand instead of blocking until len is filled.
            while (len > 0 && super.available() > 0)
            {
                if (!fillBuffer())
                    break;

                int cnt = Math.min(decryptedCount - readPos,
                        len);
                System.arraycopy(outBuffer, readPos, b, off, cnt);
                readPos += cnt;

                off += cnt;
                len -= cnt;

                total += cnt;
            }

            return total;
        }

        return -1;
    }

    @Override
    public synchronized void reset()
    {
        Log.i("PanDrmInputStream", "reset");

        readPos = 0;
    }

    @Override
    public synchronized long skip(long n) throws IOException
    {
        Log.i("PanDrmInputStream", "skip");

        if (outBuffer == null)
            throw new IOException("Stream closed.");

        long totalSkipped = n;

        while (n > 0)
        {
            if (readPos < decryptedCount || fillBuffer())
            {
                int cnt = (int) Math.min(decryptedCount - readPos,
                        n);
                readPos += cnt;
                n -= cnt;
            }
            else
                break;
        }
        return totalSkipped - n;
    }

    public final boolean fillBuffer() throws IOException
    {
        if (outBuffer == null)
            throw new IOException("Stream closed");

        // Callers only refill once the window is drained, so outBuffer restarts from its
        // beginning.
        if (readPos >= decryptedCount)
        {
            readPos = 0;
            decryptedCount = 0;
        }

        int remaining, total;
        remaining = outBuffer.length;
        // New bytes land after the carried-over tail; for example, with 4 pending bytes and size
        // 752 it asks for up to 748.
        int cnt = super.read(inBuffer, pendingCount, remaining - pendingCount);
        // At end of input, a carried tail shorter than 16 bytes is not served.
        if (cnt < 0)
            return false;

        total = pendingCount + cnt;
        pendingCount = total;

        // Worked case: 4 carried bytes plus 500 read gives 504; 8 are held back, 496 are copied
        // and decrypted, and the 8 move to the front of inBuffer.
        int pending = total % 16;
        if (pending != 0)
            total -= pending;

        if (outBuffer.length >= decryptedCount + total)
        {
            System.arraycopy(inBuffer, 0, outBuffer, decryptedCount, total);
            decryptedCount += total;

            pending = pendingCount-total;
            if (pending > 0)
                System.arraycopy(inBuffer, total, inBuffer, 0, pending);
            pendingCount = pending;
        }
        if (decryptedCount % 16 != 0)
            return false;

        // Decrypts the first decryptedCount bytes of outBuffer in place; a negative result or a
        // count other than decryptedCount fails the fill, which read turns into end of stream.
        int result = SoldatecDrm.getInst()
                .decryptChunkStream(handle, keyId, outBuffer, decryptedCount, iv, false);

        if (result >= 0)
        {
            if (result != decryptedCount)
            {
                // not expected since we always send mod 16 quantities
                Log.e("PanDrmInputStream", "unexpected");
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }
}
