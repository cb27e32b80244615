package app.drm;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Log;
import com.soldatec.android.drm.SoldatecDrm;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Serves an HLS chunk decrypted through a SoldatecDrm chunk stream opened per chunk index.
 */
public class DrmDataSource implements DataSource
{
    /**
     * The encrypted source that the decrypt stream reads from; it also supplies headers and uri.
     */
    public final DataSource upstream; // SoldatecDrm decrypt stream input
    public final byte[] key;
    public long chunkIndex;
    public int chunkHandle = -1;
    public DrmInputStream decryptStream;

    public DrmDataSource(DataSource upstream, long chunkIndex,
                         byte[] key, byte[] iv)
    {
        this.upstream = upstream;

        this.chunkIndex = chunkIndex;
        this.key = key;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener)
    {
        Assertions.checkNotNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    /*
    open stream:
    opens the soldatec drm decrypt chunk stream first, then the upstream
    always returns -1 (length unknown)
     */
    @Override
    public final long open(DataSpec dataSpec) throws IOException
    {
	    // A DRM not initialized or a decrypt chunk stream that fails to open is an IOException, so
	    // the player treats it as a load error of the chunk.
        if(decryptStream != null)
        {
            Log.e("PanDrmCipher", "Already open");
        }
        else if(!SoldatecDrm.getInst().isInitialized())
        {
            Log.e("PanDrmCipher", "SoldatecDRM not initialized");
            throw new IOException("SoldatecDRM not initialized");
        }
	    else if((chunkHandle = SoldatecDrm.getInst()
	        .openDecryptChunkStream((int) chunkIndex)) < 0)
        {
            Log.e("PanDrmCipher", "Error open decrypt chunk for "+chunkIndex);
            throw new IOException("Error open decrypt chunk for "+chunkIndex);
        }
        else
        {
            DataSourceInputStream dssin = new DataSourceInputStream(upstream, dataSpec);
            // 752 bytes = 4 TS packets
            decryptStream = new DrmInputStream(dssin, 752, chunkHandle, (int)chunkIndex, key);
            dssin.open();
        }

        return C.LENGTH_UNSET;
    }

    @Override
    public void close() throws IOException
    {
        if(decryptStream == null)
        {
            Log.e("PanDrmCipher", "Not open");
            return;
        }

        // The native chunk handle is closed before upstream so it is not left open if
        // upstream.close throws.
        SoldatecDrm.getInst().closeDecryptChunkStream(chunkHandle);
        chunkHandle = -1;
        decryptStream = null;
        upstream.close();
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders()
    {
        return upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri()
    {
        return upstream.getUri();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length)
            throws IOException
    {
        Assertions.checkNotNull(decryptStream); // Must call open before read.

        // The result is ignored.
        decryptStream.available();
        int bytesRead = decryptStream.read(buffer, offset, length);
        // Translates the stream's -1 into the ExoPlayer end-of-input constant.
        return bytesRead < 0 ? C.RESULT_END_OF_INPUT : bytesRead;
    }

}
