/*
 * Loads a whole WAV resource into memory and plays it through the device sound API, allowing one
 * effect at a time per canvas. play first stops the canvas's current sound if it is still playing,
 * then records and starts this one. Nothing plays while the canvas has soundEnabled set to false.
 */
package engine.midlet.nokia7650;

import com.nokia.mid.sound.Sound;

public class SoundEffect
{
    private byte[] data;
    private BaseCanvas canvas;
    private Sound sound;
    
    public SoundEffect(final BaseCanvas canvas, final String name, final int segmentId) {
        this.canvas = canvas;
        final TokenReader reader = new TokenReader(canvas, name + ".wav", 0);
        final int length = reader.getLength();
        this.data = new byte[length];
        reader.readBytes(this.data, length);
        this.sound = new Sound(this.data, Sound.FORMAT_WAV);
    }
    
    public void play() {
        if (this.canvas.soundEnabled) {
            if (this.canvas.currentSound != null && this.canvas.currentSound.getState() == Sound.SOUND_PLAYING) {
                this.canvas.currentSound.stop();
                this.canvas.currentSound = null;
            }
            this.canvas.currentSound = this.sound;
            this.sound.play(1);
        }
    }
}
