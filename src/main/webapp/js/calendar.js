/*
 * The date picker of the report pages, Calendar.setup (js/calendar-setup.js): a click on the button opens the
 * browser's date input beside it; the date picked is written to inputField in ifFormat and shown in displayArea
 * in daFormat (%Y, %m, %d, %H, %M, %S).
 */
var Calendar = {

	format: function(date, fmt) {
		function two(n) { return (n < 10 ? '0' : '') + n; }
		return fmt.replace('%Y', date.getFullYear()).replace('%m', two(date.getMonth() + 1)).replace('%d', two(date.getDate()))
				.replace('%H', two(date.getHours())).replace('%M', two(date.getMinutes()))
				.replace('%S', two(date.getSeconds()));
	},

	open: function(params) {
		var button = document.getElementById(params.button);
		var input = document.createElement('input');
		input.type = params.showsTime ? 'datetime-local' : 'date';
		input.style.position = 'absolute';
		button.parentNode.insertBefore(input, button.nextSibling);
		input.onchange = function() {
			var v = input.value.split(/[-T:]/);
			var date = new Date(v[0], v[1] - 1, v[2], v[3] || 0, v[4] || 0);
			document.getElementById(params.inputField).value = Calendar.format(date, params.ifFormat);
			if (params.displayArea) {
				document.getElementById(params.displayArea).innerHTML = Calendar.format(date, params.daFormat || params.ifFormat);
			}
			input.parentNode.removeChild(input);
		};
		input.focus();
	}
};
