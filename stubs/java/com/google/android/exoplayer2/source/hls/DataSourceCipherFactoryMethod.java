// Stand-in for the Soldatec addition to ExoPlayer's HLS module (not in the served ExoPlayer): makes
// the DataSource that decrypts one encrypted HLS chunk read from upstream.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

public interface DataSourceCipherFactoryMethod {
    DataSource createDataSourceCipher(DataSource upstream, long chunkIndex, byte[] key, byte[] iv);
}
