package com.tormero.photoeditor.model.history;

/**
 * The edited picture changed from the file at oldPath to the file at newPath; undo loads the old
 * file, redo the new one.
 */
public class ImageChangeCommand implements StateCommand {

    private final String oldPath;

    private final String newPath;

    public ImageChangeCommand(String oldPath, String newPath) {
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    /** The new file's path, so its hash matches getNewPath().hashCode(). */
    @Override
    public Object getNewState() {
        return newPath;
    }

    @Override
    public void execute() {
    }
}
