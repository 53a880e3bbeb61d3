/*
 * Keeps the character-count label in step with the length seek bar.
 */
package app.passwords

import android.widget.SeekBar

class CharacterCountListener(private val fragment: PasswordGeneratorFragment) : SeekBar.OnSeekBarChangeListener{
    override fun onProgressChanged(seekBar: SeekBar?, progressValue: Int, fromUser: Boolean) {
        // Progress counts from zero, so progress 15 shows 16, which matches the length
        // fillPassword produces.
        val progress = progressValue + 1
        fragment.charactersLengthCount.text = "Number of characters: "+(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

}
