package mask;

/** What the sky-mask server answered for a photo: a mask image or a JSON description. */
public class SkyMaskResult {
    /**
     * Either field may be null; the setter stores the array as given, without copying.
     */
    private byte[] maskBytes;
    private SkyMaskJson json;

    /** The encoded mask image (e.g. PNG), white where the photo shows sky. */
    public byte[] getMaskBytes() {
        return maskBytes;
    }

    public void setMaskBytes(byte[] maskBytes) {
        this.maskBytes = maskBytes;
    }

    public SkyMaskJson getJson() {
        return json;
    }

    public void setJson(SkyMaskJson json) {
        this.json = json;
    }
}
