<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>SNMP agent</title>
</head>
<body>
<h1>SNMP agent</h1>
<p>Status: <b id="status">connecting</b> <span id="heartbeat"></span></p>

<h2>Open alarms</h2>
<table border="1">
<thead><tr><th>Id</th><th>Type</th><th>Source</th><th>Summary</th><th>Description</th><th>Raised</th></tr></thead>
<tbody id="alarms"></tbody>
</table>

<h2>SNMP managers</h2>
<form id="snmp">
Manager <input name="address"> port <input name="port" type="number"><br>
Manager 2 <input name="address2"> port <input name="port2" type="number"> (0: none)<br>
<button>Save and restart</button>
</form>

<h2>HTTP</h2>
<form id="http">
Port <input name="port" type="number">
<button>Save and restart</button>
</form>

<script>
var types = ['info', 'warning', 'error'];
var alarms = {};
var socket = new WebSocket('ws://' + location.host + '/');
var snmp = document.getElementById('snmp');
var http = document.getElementById('http');

function show() {
	var body = document.getElementById('alarms');
	body.innerHTML = '';
	Object.keys(alarms).forEach(function (id) {
		var a = alarms[id];
		var row = body.insertRow();
		[a.id, types[a.type] || 'unknown', a.source, a.summary, a.description, a.dateRaised].forEach(function (text) {
			row.insertCell().textContent = text;
		});
	});
}

function add(list) {
	list.forEach(function (a) { alarms[a.id] = a; });
	show();
}

socket.onmessage = function (event) {
	var m = JSON.parse(event.data);
	if (Array.isArray(m)) {
		add(m);
	} else if (m.messages) {
		add(m.messages);
	} else if (m.closed) {
		m.closed.forEach(function (a) { delete alarms[a.id]; });
		show();
	} else if (m.command == 'status') {
		document.getElementById('status').textContent = m.status;
	} else if (m.command == 'heartbeat') {
		document.getElementById('heartbeat').textContent = 'heartbeat ' + new Date().toLocaleTimeString();
	} else if (m.command == 'clear-table') {
		alarms = {};
		show();
	} else if (m.command == 'SNMP_CONFIG_OLD') {
		snmp.address.value = m.address;
		snmp.port.value = m.port;
		snmp.address2.value = m.address2;
		snmp.port2.value = m.port2;
	} else if (m.command == 'HTTP_CONFIG_OLD') {
		http.port.value = m.port;
	}
};

socket.onclose = function () {
	document.getElementById('status').textContent = 'disconnected';
};

snmp.onsubmit = function () {
	socket.send(JSON.stringify({command: 'SNMP_CONFIG_NEW',
		address: snmp.address.value, port: Number(snmp.port.value),
		address2: snmp.address2.value, port2: Number(snmp.port2.value)}));
	return false;
};

http.onsubmit = function () {
	socket.send(JSON.stringify({command: 'HTTP_CONFIG_NEW', port: Number(http.port.value)}));
	return false;
};
</script>
</body>
</html>
