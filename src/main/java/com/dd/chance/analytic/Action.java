/*
 * Constant action labels for analytics, kept as plain strings. Userpic_s and Color_s are format
 * patterns rather than finished labels.
 */
package com.dd.chance.analytic;

public interface Action {
    String Start_searching = "Start searching";
    String Found_another_user = "Found another user";
    String Sent_with_images = "Sent with images";
    String Received = "Received";
    String Sent = "Sent";
    String Received_image = "Received image";
    String User_clicked_on_received_image = "User clicked on received image";
    String Next_Action = "Next Action";
    String Add_attachment = "Add attachment";
    String Clicked_another_chance = "Clicked another chance";
    String Clicked_leave = "Clicked leave";
    String Flag_user = "Flag user";
    String Cancel_searching = "Cancel searching";
    String Cancel_search_from_chat = "Cancel search from chat";
    /**
     * The %s must be filled in, for example with String.format, before the label is used.
     */
    String Userpic_s = "Userpic %s";
    String Color_s = "Color %s";
}
