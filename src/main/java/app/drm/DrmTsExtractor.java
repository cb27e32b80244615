package app.drm;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.soldatec.android.drm.SoldatecDrm;

import java.io.IOException;

/**
 * Wraps a TsExtractor, delegating all work, and refuses to sniff until SoldatecDrm is
 * initialized.
 */
public final class DrmTsExtractor implements Extractor
{
    public TsExtractor tsExtractor;

    public DrmTsExtractor(int defaultTsPayloadReaderFlags)
    {
        // Uses mode 1 and searches 112800 bytes for timestamps.
        this(TsExtractor.MODE_SINGLE_PMT, defaultTsPayloadReaderFlags,
                TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES);
    }

    public DrmTsExtractor(int mode, int defaultTsPayloadReaderFlags, int timestampSearchBytes)
    {
        this(mode, new TimestampAdjuster(0), new DefaultTsPayloadReaderFactory(defaultTsPayloadReaderFlags),
                timestampSearchBytes);
    }

    /**
     * @param mode Mode for the extractor. One of {@link TsExtractor#MODE_MULTI_PMT},
     *     {@link TsExtractor#MODE_SINGLE_PMT} and {@link TsExtractor#MODE_HLS}.
     * @param timestampAdjuster Adjusts sample timestamps.
     * @param payloadReaderFactory Factory for injecting custom TS payload readers.
     * @param timestampSearchBytes The number of bytes searched when looking for timestamps.
     */
    public DrmTsExtractor(int mode, TimestampAdjuster timestampAdjuster,
            TsPayloadReader.Factory payloadReaderFactory, int timestampSearchBytes)
    {
        this.tsExtractor = new TsExtractor(mode, timestampAdjuster, payloadReaderFactory, timestampSearchBytes);
    }

    public static Extractor[] createExtractors()
    {
        // Uses payload reader flags 0.
        return new Extractor[] {new DrmTsExtractor(0)};
    }

    @Override
    public void init(ExtractorOutput output)
    {
        tsExtractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException
    {
        return tsExtractor.read(input, seekPosition);
    }

    @Override
    public void release()
    {
        tsExtractor.release();
    }

    @Override
    public void seek(long position, long timeUs)
    {
        tsExtractor.seek(position, timeUs);
    }

    /**
     * Accepts any input without looking at its content, as long as the DRM is initialized.
     */
    @Override
    public boolean sniff(ExtractorInput input)
    {
        if(!SoldatecDrm.getInst().isInitialized())
        {
            Log.e("PanTsExtractor", "DRM not initialized");
            return false;
        }
        return true;
    }
}
