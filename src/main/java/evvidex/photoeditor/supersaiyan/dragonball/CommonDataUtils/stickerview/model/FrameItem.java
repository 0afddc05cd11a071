package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model;

/**
 * One saved work; stored as JSON in the viewer's intent.
 */
public class FrameItem {
    public String filePath;
}
