/*
 * Opens a dialog that lists tutorial book titles as bold clickable text. Clicking a title
 * highlights it, shows the book's description and icon, and records a screen view with the Matomo
 * tracker. The list screen itself is tracked after the titles are added, and the first title is
 * then clicked in code so that a book is already selected when the dialog opens.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.book.Book;
import de.quavotix.cardcontest.api.beans.book.Books;
import de.quavotix.cardcontest.util.MessageTranslator;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class TutorialBookDialogCreator {


    public static void showTutorialBookDialog(Activity activity, Books books){
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.dialog_tutorialbook)
                .setTitle(R.string.tutorialBooks)
                .setPositiveButton(R.string.ok,null)
                .create();
        // AlertDialog builds its content view on show, so the findViewById calls below only find
        // the layout's views after this call.
        dialog.show();

        LinearLayout titlesLayout = dialog.findViewById(R.id.tutorialBookTitles);
        TextView contentView = dialog.findViewById(R.id.tutorialBookContent);

        List<TextView> titlesArray = new ArrayList<>();
        for(Book book : books.getBooks()){
            TextView bookTitle = new TextView(activity);
            bookTitle.setTypeface(null, Typeface.BOLD);
            bookTitle.setText(book.getTitle());
            bookTitle.setOnClickListener(v -> {
                // Resets every title, including the clicked one, to black on a transparent
                // background before highlighting the chosen one.
                for(TextView titlesView : titlesArray){
                    titlesView.setTextColor(Color.BLACK);
                    titlesView.setBackgroundColor(0x00ffffff);
                }
                bookTitle.setTextColor(Color.WHITE);
                bookTitle.setBackgroundColor(0xff2222dd);
                contentView.setText(book.getDescription());
                dialog.setIcon(MessageTranslator.getIcon(book.getIcon()));
                TrackHelper.track().screen("/home/inbox/books/"+book.getId()).title(book.getTitle()).with(DataProvider.getTracker(activity));
            });
            titlesArray.add(bookTitle);
            titlesLayout.addView(bookTitle);
        }

        TrackHelper.track().screen("/home/inbox/books").title("Books").with(DataProvider.getTracker(activity));

        // An empty book list leaves titlesArray empty, and get(0) then throws
        // IndexOutOfBoundsException.
        titlesArray.get(0).callOnClick();
    }

}
