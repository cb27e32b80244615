// Stand-in for the Soldatec ExoPlayer addition PanHlsExtractorFactory (vendor code, not available):
// an HlsExtractorFactory that reads every HLS segment of a DRM stream as MPEG-TS through
// app.drm.DrmTsExtractor, which accepts the segments only while SoldatecDrm is initialized.
package com.soldatec.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.drm.DrmTsExtractor;

public class PanHlsExtractorFactory implements HlsExtractorFactory {

    @Override
    public HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List<Format> muxedCaptionFormats,
            TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders,
            ExtractorInput sniffingExtractorInput, PlayerId playerId) throws IOException {
        DrmTsExtractor extractor = new DrmTsExtractor(TsExtractor.MODE_HLS, timestampAdjuster,
                new DefaultTsPayloadReaderFactory(DefaultTsPayloadReaderFactory.FLAG_IGNORE_SPLICE_INFO_STREAM,
                        muxedCaptionFormats != null ? muxedCaptionFormats : Collections.emptyList()),
                TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES);
        if (!extractor.sniff(sniffingExtractorInput)) {
            throw new IOException("DRM segment refused: " + uri);
        }
        return new TsChunkExtractor(extractor);
    }

    /** Like ExoPlayer's bundled TS chunk extractor: one extractor goes on across segments. */
    private static final class TsChunkExtractor implements HlsMediaChunkExtractor {
        private static final PositionHolder POSITION_HOLDER = new PositionHolder();
        private final Extractor extractor;

        TsChunkExtractor(Extractor extractor) {
            this.extractor = extractor;
        }

        @Override
        public void init(ExtractorOutput output) {
            extractor.init(output);
        }

        @Override
        public boolean read(ExtractorInput input) throws IOException {
            return extractor.read(input, POSITION_HOLDER) == Extractor.RESULT_CONTINUE;
        }

        @Override
        public boolean isPackedAudioExtractor() {
            return false;
        }

        @Override
        public boolean isReusable() {
            return true;
        }

        @Override
        public HlsMediaChunkExtractor recreate() {
            throw new IllegalStateException("A reusable extractor is not recreated");
        }

        @Override
        public void onTruncatedSegmentParsed() {
            extractor.seek(/* position= */ 0, /* timeUs= */ 0);
        }
    }
}
