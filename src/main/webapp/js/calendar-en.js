/* English texts of the date picker: the browser's own date input (js/calendar.js) shows them. */
