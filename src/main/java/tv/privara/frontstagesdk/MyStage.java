/*
 * A scene2d Stage that draws with its own MySpriteBatch. When a KeyController is set, the
 * controller receives every key event in place of the Stage's own handling.
 */
package tv.privara.frontstagesdk;

import com.badlogic.gdx.scenes.scene2d.Stage;

class MyStage extends Stage {
    private final MySpriteBatch myBatch;
    private KeyController mKeyController;

    public MyStage(float width, float height, boolean keepAspectRatio) {
        super(width, height, keepAspectRatio);
        // The root group is drawn without applying its own transform matrix.
        root.transform = false;
        myBatch = new MySpriteBatch();
    }

    public void setKeyController(KeyController controller) {
        mKeyController = controller;
    }

    @Override
    public MySpriteBatch getSpriteBatch() {
        return myBatch;
    }

    @Override
    public void draw() {
        // Replaces Stage.draw: each frame the camera is updated and its combined matrix is passed
        // to the custom batch before the root is drawn at full alpha.
        camera.update();
        myBatch.setProjectionMatrix(camera.combined);
        myBatch.begin();
        root.draw(myBatch, 1);
        myBatch.end();
    }

    @Override
    public void dispose() {
        // Drops the controller, so any later key events fall back to the Stage's own handling.
        super.dispose();
        myBatch.dispose();
        mKeyController = null;
    }

    @Override
    public boolean keyDown(int keycode, int mask) {
        if (mKeyController != null) {
            // The controller's answer is returned as is; the Stage's handling is skipped even when
            // the controller returns false.
            return mKeyController.keyDown(keycode, mask);
        }

        return super.keyDown(keycode, mask);
    }

    @Override
    public boolean keyUp(int keycode) {
        if (mKeyController != null) {
            return mKeyController.keyUp(keycode);
        }
        
        return super.keyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        if (mKeyController != null) {
            return mKeyController.keyTyped(character);
        }
        
        return super.keyTyped(character);
    }
}
