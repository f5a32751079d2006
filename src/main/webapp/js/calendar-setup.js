/* Calendar.setup({inputField, ifFormat, displayArea, daFormat, button, showsTime}): the button opens the date picker. */
Calendar.setup = function(params) {
	document.getElementById(params.button).onclick = function() {
		Calendar.open(params);
	};
};
