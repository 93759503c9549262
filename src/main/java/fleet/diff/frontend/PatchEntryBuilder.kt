/*
 * Turns two side editors and their diff into a PatchEntry: not renderable, one-sided, identical or
 * a full diff. For a full diff, each side is paired with a reader over the diff, gets extra markup
 * and interlines, and is wrapped by diffEditor. The two results are then linked to each other
 * through assoc. The left and right hooks are open, so subclasses can change how each side is
 * decorated.
 */
package fleet.diff.frontend

import andel.intervals.plus

import fleet.diff.SideBySideDiff
import fleet.frontend.VcsStatus

open class PatchEntryBuilder {
    /**
     * The checks run in order: renderable=false wins even if both sides are null; left=null with
     * right present gives OneSide(right, Added), and a missing right gives Removed; both sides
     * present but no diff gives null.
     */
    fun build(
        left: DiffSideEditor?,
        right: DiffSideEditor?,
        diff: SideBySideDiff?,
        renderable: Boolean,
    ): PatchEntry? =
        if (!renderable) PatchEntry.NotRenderable
        else if (left == null && right == null) null
        else if (left == null) PatchEntry.OneSide(right!!, VcsStatus.Added)
        else if (right == null) PatchEntry.OneSide(left, VcsStatus.Removed)
        else if (diff == null) null
        else if (diff.fragments.isEmpty()) {
            // No fragments means the texts match, so only the two line endings are kept.
            PatchEntry.Identical(
                leftLineEnding = left.lineEnding,
                rightLineEnding = right.lineEnding,
            )
        } else {
            // Both readers exist before either editor is built, so each side's builder can read
            // the other side.
            val leftWithReader = DiffSideEditorWithReader(left, leftDiffReader(diff))
            val rightWithReader = DiffSideEditorWithReader(right, rightDiffReader(diff))
            var leftEditor = leftDiffEditor(leftWithReader, rightWithReader)
            var rightEditor = rightDiffEditor(rightWithReader, leftWithReader)
            // The second assoc receives the already linked left editor, so the right side is
            // linked to the final left value.
            leftEditor = assoc(leftEditor, rightEditor)
            rightEditor = assoc(rightEditor, leftEditor)
            PatchEntry.Diff(left = leftEditor, right = rightEditor)
        }

    /**
     * The left side gets added interlines and left markup, then is wrapped as a diff editor.
     */
    protected open fun leftDiffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader): DiffSideEditor {
        // Interlines and markup come from the unpatched text and are appended to the existing
        // ones, not replacing them.
        val addedInterlines = addedInterlines(our.reader, their.reader, our.editor.data.text)
        val markup = leftDiffMarkup(our.reader, their.reader, our.editor.data.text)
        val ourPatched = our.editor.copy(
            data = our.editor.data.copy(
                markup = our.editor.data.markup + markup,
                interlines = our.editor.data.interlines + addedInterlines
            )
        )
        return diffEditor(our = our.copy(editor = ourPatched), their = their)
    }

    /**
     * The right side gets deleted interlines and right markup, and is wrapped as a diff editor.
     */
    protected open fun rightDiffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader): DiffSideEditor {
        val deletedInterlines = deletedInterlines(our.reader, their.reader, our.editor.data.text)
        val markup = rightDiffMarkup(our.reader, their.reader, our.editor.data.text)
        val ourPatched = our.editor.copy(
            data = our.editor.data.copy(
                markup = our.editor.data.markup + markup,
                interlines = our.editor.data.interlines + deletedInterlines
            )
        )
        return diffEditor(our = our.copy(editor = ourPatched), their = their)
    }
}
