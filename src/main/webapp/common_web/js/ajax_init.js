/* AJAX set-up of the mail pages: their calls go through prototype.js and AJAXInteraction (js/popup.js). */
