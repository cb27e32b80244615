/*
 * Plugs into the HLS cipher factory hook, building one DrmDataSource per encrypted chunk from the
 * upstream source, chunk index, key and IV.
 */
package app.drm;

import com.google.android.exoplayer2.source.hls.DataSourceCipherFactoryMethod;
import com.google.android.exoplayer2.upstream.DataSource;

public class CipherDataSourceFactory implements
        DataSourceCipherFactoryMethod
{
    @Override
    public DataSource createDataSourceCipher(DataSource upstream, long chunkIndex,
                                             byte[] key, byte[] iv)
    {
        return new DrmDataSource(upstream, chunkIndex, key, iv);
    }
}
